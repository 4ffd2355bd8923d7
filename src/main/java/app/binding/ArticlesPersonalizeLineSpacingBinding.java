/*
 * Holds typed references to a line-spacing control: decrease and increase icons, a separator and a
 * bottom separator. bind resolves the four children under the given root in a fixed order. It
 * returns a holder, or throws with the first id it could not resolve. No cast is applied to the
 * root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class ArticlesPersonalizeLineSpacingBinding implements ViewBinding {

    @NonNull
    public final View root;

    /**
     * The field name drops the prefix of its id,
     * articles_personalize_line_spacing_bottom_separator. Both separators are plain Views, so a
     * view of any class with those ids satisfies bind.
     */
    @NonNull
    public final View lineSpacingBottomSeparator;

    @NonNull
    public final AppCompatImageView decreaseLineSpacingImage;

    @NonNull
    public final AppCompatImageView increaseLineSpacingImage;

    @NonNull
    public final View lineSpacingSeparator;

    public ArticlesPersonalizeLineSpacingBinding(@NonNull final View root,
                                                 @NonNull final View lineSpacingBottomSeparator,
                                                 @NonNull final AppCompatImageView decreaseLineSpacingImage,
                                                 @NonNull final AppCompatImageView increaseLineSpacingImage,
                                                 @NonNull final View lineSpacingSeparator) {
        this.root = root;
        this.lineSpacingBottomSeparator = lineSpacingBottomSeparator;
        this.decreaseLineSpacingImage = decreaseLineSpacingImage;
        this.increaseLineSpacingImage = increaseLineSpacingImage;
        this.lineSpacingSeparator = lineSpacingSeparator;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ArticlesPersonalizeLineSpacingBinding bind(@NonNull final View view) {
        int id;
        // Breaking out of this block is the only way to reach the throw; a successful run returns
        // from inside it.
        missingId: {
            id = R.id.articles_personalize_line_spacing_bottom_separator;
            final View lineSpacingBottomSeparator = ViewBindings.findChildViewById(view, id);
            if (lineSpacingBottomSeparator == null) {
                break missingId;
            }

            id = R.id.decrease_line_spacing_image;
            final AppCompatImageView decreaseLineSpacingImage = ViewBindings.findChildViewById(view, id);
            if (decreaseLineSpacingImage == null) {
                break missingId;
            }

            id = R.id.increase_line_spacing_image;
            final AppCompatImageView increaseLineSpacingImage = ViewBindings.findChildViewById(view, id);
            if (increaseLineSpacingImage == null) {
                break missingId;
            }

            // This is the last lookup, so a failure here means the three earlier views were all
            // present.
            id = R.id.line_spacing_separator;
            final View lineSpacingSeparator = ViewBindings.findChildViewById(view, id);
            if (lineSpacingSeparator == null) {
                break missingId;
            }

            return new ArticlesPersonalizeLineSpacingBinding(
                view,
                lineSpacingBottomSeparator,
                decreaseLineSpacingImage,
                increaseLineSpacingImage,
                lineSpacingSeparator
            );
        }
        // Example: a root whose subtree lacks increase_line_spacing_image stops at that lookup,
        // and the message names its resource. line_spacing_separator is then never searched.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
