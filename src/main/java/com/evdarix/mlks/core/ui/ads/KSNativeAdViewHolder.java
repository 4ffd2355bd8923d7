package com.evdarix.mlks.core.ui.ads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row of a native ad (a KSINativeAdView) in a list.
 */
public class KSNativeAdViewHolder extends RecyclerView.ViewHolder {

    @NonNull
    public final View view;

    public KSNativeAdViewHolder(@NonNull View view) {
        super(view);
        this.view = view;
    }

    @NonNull
    public View getView() {
        return view;
    }
}
