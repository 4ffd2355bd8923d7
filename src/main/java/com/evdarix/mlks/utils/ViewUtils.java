/*
 * Static view helpers for tinting a progress bar's spinner and for setting visibility only when it
 * changes.
 */
package com.evdarix.mlks.utils;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setIndterminateProgressColor(@NonNull ProgressBar progressBar, int color) {
        // mutate() keeps the filter on this bar's drawable rather than on others sharing its
        // state. SRC_IN paints the spinner's shape in the given color.
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Sets the visibility only when it changes. */
    public static void switchVisibility(@NonNull View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
