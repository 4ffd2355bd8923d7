package com.evdarix.mlks.module.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A screen the root activity can show in its main container; its title goes in the toolbar when it
 * is not the root.
 */
public interface KSModuleInterface {
    @Nullable
    String getTitle(@NonNull Context context);
}
