package com.evdarix.mlks.config.firebasedl;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evdarix.mlks.core.KSRootActivity;

/**
 * Firebase Dynamic Links: the root activity asks it first whether the launch intent is a dynamic link
 * it handles.
 */
public interface IFirebaseDLConfiguration {
    boolean FirebaseDLShouldHandleIntent(@NonNull KSRootActivity activity, @NonNull Intent intent);
}
