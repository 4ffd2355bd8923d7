package com.evdarix.mlks.module.base;

/**
 * Told by the root activity when the marketing (carousel) views changed.
 */
public interface KSOnMarketingViewChangeListener {
    void onMarketingViewChange();
}
