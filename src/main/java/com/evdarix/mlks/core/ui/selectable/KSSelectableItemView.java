/*
 * Puts a content view inside a frame that draws a translucent overlay on top when its list
 * position is picked in the shared KSMultiSelector. The adapter must set the position on bind.
 * toggleSelection flips that position in the selector, and the selector then redraws the list.
 * Without a selector the cell is never selectable or picked.
 */
package com.evdarix.mlks.core.ui.selectable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.utilities.KSMultiSelector;

/**
 * Wraps a list cell so it can be picked in a multiple selection; a picked cell is veiled in the
 * kiosk's tint.
 */
public class KSSelectableItemView<T extends View> extends FrameLayout {

    @NonNull
    public final T contentView;
    @Nullable
    public final KSMultiSelector multiSelector;
    /**
     * Stays -1 until setItemPosition runs; toggling does nothing while it is negative.
     */
    public int itemPosition = -1;

    public KSSelectableItemView(@NonNull KSRootActivity activity, @NonNull T contentView, @Nullable KSMultiSelector multiSelector) {
        super(activity);
        this.contentView = contentView;
        this.multiSelector = multiSelector;
        // The frame takes over the content's own layout params, and the content fills the frame
        // instead.
        setLayoutParams(contentView.getLayoutParams());
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clears the flag that lets a view skip its own drawing.
        setWillNotDraw(false);
    }

    @NonNull
    public T getContentView() {
        return contentView;
    }

    public boolean isSelectable() {
        return multiSelector != null && multiSelector.isSelectable();
    }

    public boolean isItemSelected() {
        return multiSelector != null && multiSelector.isSelected(itemPosition);
    }

    public void setItemPosition(int position) {
        itemPosition = position;
        // Redraws so the overlay follows the new position's state.
        invalidate();
    }

    public void toggleSelection() {
        if (multiSelector != null && itemPosition >= 0) {
            multiSelector.toggle(itemPosition);
            invalidate();
        }
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isSelectable() && isItemSelected()) {
            // Drawn after the children so it covers them; an alpha of 96 out of 255 leaves the
            // content visible.
            canvas.drawColor(Color.argb(96, 0, 120, 215));
        }
    }
}
