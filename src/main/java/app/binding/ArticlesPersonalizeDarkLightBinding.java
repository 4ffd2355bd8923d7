/*
 * Holds typed references to a dark/light mode selector: auto, dark and light mode icons, a divider
 * and a ConstraintLayout Group. bind finds the five children by id under the given root, in
 * declaration order. It returns a holder, or throws with the first missing id. The root stays an
 * uncast View.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class ArticlesPersonalizeDarkLightBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final AppCompatImageView autoModeImage;

    @NonNull
    public final View darkLightDivider;

    /**
     * A ConstraintLayout Group is a helper view that applies its visibility and elevation to the
     * views it references. Changing this one field can therefore show or hide several views at
     * once.
     */
    @NonNull
    public final Group darkLightGroup;

    @NonNull
    public final AppCompatImageView darkModeImage;

    @NonNull
    public final AppCompatImageView lightModeImage;

    public ArticlesPersonalizeDarkLightBinding(@NonNull final View root,
                                               @NonNull final AppCompatImageView autoModeImage,
                                               @NonNull final View darkLightDivider,
                                               @NonNull final Group darkLightGroup,
                                               @NonNull final AppCompatImageView darkModeImage,
                                               @NonNull final AppCompatImageView lightModeImage) {
        this.root = root;
        this.autoModeImage = autoModeImage;
        this.darkLightDivider = darkLightDivider;
        this.darkLightGroup = darkLightGroup;
        this.darkModeImage = darkModeImage;
        this.lightModeImage = lightModeImage;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ArticlesPersonalizeDarkLightBinding bind(@NonNull final View view) {
        int id;
        // Each null result breaks to the throw with id left at that lookup. For example, if
        // auto_mode_image exists but dark_light_divider does not, the message names
        // dark_light_divider and the later lookups never run.
        missingId: {
            id = R.id.auto_mode_image;
            final AppCompatImageView autoModeImage = ViewBindings.findChildViewById(view, id);
            if (autoModeImage == null) {
                break missingId;
            }

            id = R.id.dark_light_divider;
            final View darkLightDivider = ViewBindings.findChildViewById(view, id);
            if (darkLightDivider == null) {
                break missingId;
            }

            id = R.id.dark_light_group;
            // A Group is itself a View in the hierarchy, so findChildViewById finds it like any
            // other child.
            final Group darkLightGroup = ViewBindings.findChildViewById(view, id);
            if (darkLightGroup == null) {
                break missingId;
            }

            id = R.id.dark_mode_image;
            final AppCompatImageView darkModeImage = ViewBindings.findChildViewById(view, id);
            if (darkModeImage == null) {
                break missingId;
            }

            id = R.id.light_mode_image;
            final AppCompatImageView lightModeImage = ViewBindings.findChildViewById(view, id);
            if (lightModeImage == null) {
                break missingId;
            }

            return new ArticlesPersonalizeDarkLightBinding(
                view,
                autoModeImage,
                darkLightDivider,
                darkLightGroup,
                darkModeImage,
                lightModeImage
            );
        }
        // The NullPointerException carries the full resource name rather than the raw integer id,
        // which makes the failing view readable in logs.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
