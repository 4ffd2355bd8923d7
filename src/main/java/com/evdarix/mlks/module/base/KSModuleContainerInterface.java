package com.evdarix.mlks.module.base;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A screen that holds other screens (pages, tabs) and tells which one is showing.
 */
public interface KSModuleContainerInterface {
    @Nullable
    Fragment getCurrentFragment();
}
