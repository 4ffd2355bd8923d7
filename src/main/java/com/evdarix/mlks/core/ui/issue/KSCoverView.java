/*
 * Shows an issue's cover image inside a frame, sized to keep the image's aspect ratio within the
 * space the parent offers and placed by a gravity setting. setIssue hands the issue to the overlay
 * and loads the cover variant chosen by imageType into the inner ImageView. Loading goes either
 * through GlideUtils with a tag built from the ImageView's hash code, or directly through Glide;
 * recycle clears the overlay and cancels requests carrying that same tag. onMeasure puts both
 * children on one content rectangle, so the overlay lies exactly over the drawn image.
 */
package com.evdarix.mlks.core.ui.issue;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.utils.GlideUtils;

@SuppressLint("ViewConstructor")
public final class KSCoverView extends FrameLayout {

    /**
     * Fixed at construction and read only by setIssue to choose which cover path to load.
     */
    public final int imageType;

    public int gravity = Gravity.CENTER;
    public int border = 1;

    @NonNull public final KSCoverOverlayView overlayView;
    @NonNull public final ImageView imageView;
    @NonNull public final Rect contentBounds = new Rect();
    @NonNull public final Rect viewBounds = new Rect();

    public KSCoverView(@NonNull KSRootActivity activity, int imageType) {
        super(activity);
        this.imageType = imageType;

        // One Paint shared by every draw of the inner ImageView instead of allocating one per
        // frame.
        final Paint paint = new Paint();

        imageView = new ImageView(activity) {
            @Override
            public void onDraw(@NonNull Canvas canvas) {
                super.onDraw(canvas);

                // Drawn after super.onDraw so the frame sits on top of the image: four strips,
                // each border pixels thick, along the top, left, bottom and right edges. The outer
                // field is read on every draw, so a value of 0 draws nothing.
                if (border != 0) {
                    paint.setColor(0xFFDDDDDD);
                    canvas.drawRect(0, 0, getWidth(), 1f * border, paint);
                    canvas.drawRect(0, 0, 1f * border, getHeight(), paint);
                    canvas.drawRect(0, getHeight()-1f* border, getWidth(), getHeight(), paint);
                    canvas.drawRect(getWidth() -1f* border, 0, getWidth(), getHeight(), paint);
                }
            }
        };
        addView(imageView);

        overlayView = new KSCoverOverlayView(activity);
        addView(overlayView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        Drawable drawable = imageView.getDrawable();

        if (drawable != null) {
            // The smaller of the two scale factors keeps the whole image inside the parent and
            // keeps its aspect ratio. For example, a parent of 300x600 and a drawable of 200x300
            // give min(1.5, 2.0) = 1.5, so the content is 300x450.
            float ratio = Math.min((1.0f * parentWidth) / drawable.getIntrinsicWidth(),
                    (1.0f * parentHeight) / drawable.getIntrinsicHeight());

            width = Math.round(drawable.getIntrinsicWidth() * ratio);
            height = Math.round(drawable.getIntrinsicHeight() * ratio);
        } else {
            // With no drawable yet, a portrait box of 0.7 times the height is reserved; a 600 high
            // parent gives 420x600.
            width = Math.round(0.7f * parentHeight);
            height = parentHeight;
        }

        viewBounds.set(0, 0, parentWidth, parentHeight);
        // Places the width x height box inside the parent rectangle according to gravity. With
        // CENTER, a 400x600 parent and 300x450 content give contentBounds left 50, top 75.
        Gravity.apply(gravity, width, height, viewBounds, contentBounds);

        // Children are sized through their layout params and moved with translation, and this
        // happens before super.onMeasure so the FrameLayout measures them at the new sizes.
        imageView.getLayoutParams().width = contentBounds.width();
        imageView.getLayoutParams().height = contentBounds.height();
        imageView.setX(contentBounds.left);
        imageView.setY(contentBounds.top);

        overlayView.getLayoutParams().width = contentBounds.width();
        overlayView.getLayoutParams().height = contentBounds.height();
        overlayView.setX(contentBounds.left);
        overlayView.setY(contentBounds.top);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @NonNull public ImageView getImageView() {
        return imageView;
    }

    public void recycle() {
        // Any exception is swallowed so recycling a view never throws.
        try {
            overlayView.setIssue(null);
            // Uses the same tag as the refresh path of setIssue, so only loads started through
            // GlideUtils are cancelled here.
            GlideUtils.cancelAllRequest(String.valueOf(imageView.hashCode()));
        }  catch (Exception e) {
        }
    }

    /**
     * A redraw is requested only when the value actually changes.
     */
    public void setBorder(int border) {
        if (this.border != border) {
            this.border = border;
            invalidate();
        }
    }

    /**
     * A redraw is requested only when the value actually changes.
     */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            invalidate();
        }
    }

    public void setIssue(@Nullable KCIssue issue) {
        setIssue(issue, false);
    }

    public void setIssue(@Nullable KCIssue issue, boolean refresh) {
        // The overlay gets the issue even when it is null; a null issue loads nothing and leaves
        // the current image in place.
        overlayView.setIssue(issue);

        if (issue != null) {
            String imagePath;

            // 1: thumbnail, 2: large, anything else: regular cover
            switch (imageType) {
                case 1:
                    imagePath = KCIssue.coverThumbnail(issue);
                    break;
                case 2:
                    imagePath = KCIssue.coverLarge(issue);
                    break;
                default:
                    imagePath = KCIssue.cover(issue);
                    break;
            }

            // With refresh, loading goes through GlideUtils under the hash-code tag that recycle
            // cancels. Otherwise a direct Glide bitmap load runs with no animation and full disk
            // caching.
            if (refresh) {
                GlideUtils.load(getContext(), imagePath, imageView, String.valueOf(imageView.hashCode()));
            } else {
                RequestOptions requestOptions = new RequestOptions()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(getContext())
                        .asBitmap()
                        .load(imagePath)
                        .apply(requestOptions)
                        .into(imageView);
            }


        }
    }


}
