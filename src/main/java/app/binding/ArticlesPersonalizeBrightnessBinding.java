/*
 * Holds typed references to a brightness control: a seek bar, two icons and a bottom separator
 * view. bind finds these four children by id under the given root and returns a holder, or throws
 * an exception naming the first id not found. The root is kept as a plain View with no cast.
 */
package app.binding;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class ArticlesPersonalizeBrightnessBinding implements ViewBinding {

    @NonNull
    public final View root;

    /**
     * Bound from R.id.articles_personalize_brightness_bottom_separator, an id longer than the
     * field name, so renaming either side must keep the lookup paired.
     */
    @NonNull
    public final View brightnessBottomSeparator;

    @NonNull
    public final AppCompatImageView brightnessImage;

    @NonNull
    public final AppCompatImageView brightnessImageMinus;

    @NonNull
    public final SeekBar brightnessSeekbar;

    public ArticlesPersonalizeBrightnessBinding(@NonNull final View root,
                                                @NonNull final View brightnessBottomSeparator,
                                                @NonNull final AppCompatImageView brightnessImage,
                                                @NonNull final AppCompatImageView brightnessImageMinus,
                                                @NonNull final SeekBar brightnessSeekbar) {
        this.root = root;
        this.brightnessBottomSeparator = brightnessBottomSeparator;
        this.brightnessImage = brightnessImage;
        this.brightnessImageMinus = brightnessImageMinus;
        this.brightnessSeekbar = brightnessSeekbar;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ArticlesPersonalizeBrightnessBinding bind(@NonNull final View view) {
        int id;
        // On any failed lookup, the break skips the return and leaves id set to that lookup. For
        // example, a layout lacking brightness_seekbar raises an exception naming that id, after
        // the three earlier views were found.
        missingId: {
            id = R.id.articles_personalize_brightness_bottom_separator;
            final View brightnessBottomSeparator = ViewBindings.findChildViewById(view, id);
            if (brightnessBottomSeparator == null) {
                break missingId;
            }

            id = R.id.brightness_image;
            final AppCompatImageView brightnessImage = ViewBindings.findChildViewById(view, id);
            if (brightnessImage == null) {
                break missingId;
            }

            id = R.id.brightness_image_minus;
            final AppCompatImageView brightnessImageMinus = ViewBindings.findChildViewById(view, id);
            if (brightnessImageMinus == null) {
                break missingId;
            }

            id = R.id.brightness_seekbar;
            final SeekBar brightnessSeekbar = ViewBindings.findChildViewById(view, id);
            if (brightnessSeekbar == null) {
                break missingId;
            }

            // The root passes through without a cast, so any View type works as root here.
            return new ArticlesPersonalizeBrightnessBinding(
                view,
                brightnessBottomSeparator,
                brightnessImage,
                brightnessImageMinus,
                brightnessSeekbar
            );
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
