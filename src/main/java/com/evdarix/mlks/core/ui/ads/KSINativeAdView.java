package com.evdarix.mlks.core.ui.ads;

import androidx.annotation.Nullable;

/**
 * A native ad placed among a list's rows: loaded when its row is bound, released when recycled.
 */
public interface KSINativeAdView {

    boolean isLoaded();

    void load(@Nullable String placement, @Nullable Object targeting);

    void recycle();
}
