package com.evdarix.mlks.core.ui.loading;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * A spinner centred in its area, shown while a screen loads.
 */
public class KSLoadingView extends FrameLayout {

    public KSLoadingView(@NonNull Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
