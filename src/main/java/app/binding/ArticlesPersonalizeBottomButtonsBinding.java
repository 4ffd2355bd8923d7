/*
 * Holds typed references to a bottom button bar with four entries: bookmark, listen, personalize
 * and share. Each entry has a ConstraintLayout, an icon and a text; listen also has a progress
 * bar, and the personalize widget has a background view and a container. The static bind finds all
 * sixteen children by id under the given root, in a fixed order. It returns a holder built from
 * them, or throws an exception naming the first id it failed to find. The root is kept as a plain
 * View, so bind never casts it.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class ArticlesPersonalizeBottomButtonsBinding implements ViewBinding {

    /**
     * Stored exactly as passed to bind, with no cast, so any View type is accepted as the root.
     * Every field below is a descendant of it, never the root itself.
     */
    @NonNull
    public final View root;

    @NonNull
    public final ConstraintLayout bookmarkConstraint;

    @NonNull
    public final AppCompatImageView bookmarkIcon;

    @NonNull
    public final TextView bookmarkText;

    @NonNull
    public final ConstraintLayout listenConstraint;

    @NonNull
    public final AppCompatImageView listenIcon;

    /**
     * Only the listen entry carries a progress bar. It is bound like every other child, so it must
     * exist in the layout whether or not it is shown.
     */
    @NonNull
    public final ProgressBar listenProgressBar;

    @NonNull
    public final TextView listenText;

    /**
     * Found by id beneath the root rather than being the root, so this ConstraintLayout is a
     * separate descendant view.
     */
    @NonNull
    public final ConstraintLayout personalizeBottomButtons;

    @NonNull
    public final ConstraintLayout personalizeConstraint;

    @NonNull
    public final AppCompatImageView personalizeIcon;

    @NonNull
    public final TextView personalizeText;

    /**
     * Typed as a plain View, so a view of any class with this id satisfies the lookup.
     */
    @NonNull
    public final View personalizeWidgetBackgroundView;

    @NonNull
    public final ConstraintLayout personalizeWidgetContainer;

    @NonNull
    public final ConstraintLayout shareConstraint;

    @NonNull
    public final AppCompatImageView shareIcon;

    @NonNull
    public final TextView shareText;

    /**
     * Takes the root first, then the children in field order. Bind passes them by position, so
     * adding a view means changing both lists at the same place.
     */
    public ArticlesPersonalizeBottomButtonsBinding(@NonNull final View root,
                                                   @NonNull final ConstraintLayout bookmarkConstraint,
                                                   @NonNull final AppCompatImageView bookmarkIcon,
                                                   @NonNull final TextView bookmarkText,
                                                   @NonNull final ConstraintLayout listenConstraint,
                                                   @NonNull final AppCompatImageView listenIcon,
                                                   @NonNull final ProgressBar listenProgressBar,
                                                   @NonNull final TextView listenText,
                                                   @NonNull final ConstraintLayout personalizeBottomButtons,
                                                   @NonNull final ConstraintLayout personalizeConstraint,
                                                   @NonNull final AppCompatImageView personalizeIcon,
                                                   @NonNull final TextView personalizeText,
                                                   @NonNull final View personalizeWidgetBackgroundView,
                                                   @NonNull final ConstraintLayout personalizeWidgetContainer,
                                                   @NonNull final ConstraintLayout shareConstraint,
                                                   @NonNull final AppCompatImageView shareIcon,
                                                   @NonNull final TextView shareText) {
        this.root = root;
        this.bookmarkConstraint = bookmarkConstraint;
        this.bookmarkIcon = bookmarkIcon;
        this.bookmarkText = bookmarkText;
        this.listenConstraint = listenConstraint;
        this.listenIcon = listenIcon;
        this.listenProgressBar = listenProgressBar;
        this.listenText = listenText;
        this.personalizeBottomButtons = personalizeBottomButtons;
        this.personalizeConstraint = personalizeConstraint;
        this.personalizeIcon = personalizeIcon;
        this.personalizeText = personalizeText;
        this.personalizeWidgetBackgroundView = personalizeWidgetBackgroundView;
        this.personalizeWidgetContainer = personalizeWidgetContainer;
        this.shareConstraint = shareConstraint;
        this.shareIcon = shareIcon;
        this.shareText = shareText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ArticlesPersonalizeBottomButtonsBinding bind(@NonNull final View view) {
        // Holds the id of the lookup in progress. After a break it is still the id that failed,
        // and the throw below turns it into a resource name.
        int id;
        // Any null lookup breaks out of this labeled block and skips the return, so control
        // reaches the throw only when a required child is absent.
        missingId: {
            id = R.id.bookmark_constraint;
            // findChildViewById searches only beneath view, not view itself. A view that has this
            // id but is of another class fails with ClassCastException instead of the missing-view
            // error.
            final ConstraintLayout bookmarkConstraint = ViewBindings.findChildViewById(view, id);
            if (bookmarkConstraint == null) {
                break missingId;
            }

            // Lookups run in this fixed order, so when several children are missing, only the
            // first one in the sequence is named.
            id = R.id.bookmark_icon;
            final AppCompatImageView bookmarkIcon = ViewBindings.findChildViewById(view, id);
            if (bookmarkIcon == null) {
                break missingId;
            }

            id = R.id.bookmark_text;
            final TextView bookmarkText = ViewBindings.findChildViewById(view, id);
            if (bookmarkText == null) {
                break missingId;
            }

            id = R.id.listen_constraint;
            final ConstraintLayout listenConstraint = ViewBindings.findChildViewById(view, id);
            if (listenConstraint == null) {
                break missingId;
            }

            id = R.id.listen_icon;
            final AppCompatImageView listenIcon = ViewBindings.findChildViewById(view, id);
            if (listenIcon == null) {
                break missingId;
            }

            id = R.id.listen_progress_bar;
            final ProgressBar listenProgressBar = ViewBindings.findChildViewById(view, id);
            if (listenProgressBar == null) {
                break missingId;
            }

            id = R.id.listen_text;
            final TextView listenText = ViewBindings.findChildViewById(view, id);
            if (listenText == null) {
                break missingId;
            }

            id = R.id.personalize_bottom_buttons;
            final ConstraintLayout personalizeBottomButtons = ViewBindings.findChildViewById(view, id);
            if (personalizeBottomButtons == null) {
                break missingId;
            }

            id = R.id.personalize_constraint;
            final ConstraintLayout personalizeConstraint = ViewBindings.findChildViewById(view, id);
            if (personalizeConstraint == null) {
                break missingId;
            }

            id = R.id.personalize_icon;
            final AppCompatImageView personalizeIcon = ViewBindings.findChildViewById(view, id);
            if (personalizeIcon == null) {
                break missingId;
            }

            id = R.id.personalize_text;
            final TextView personalizeText = ViewBindings.findChildViewById(view, id);
            if (personalizeText == null) {
                break missingId;
            }

            id = R.id.personalize_widget_background_view;
            final View personalizeWidgetBackgroundView = ViewBindings.findChildViewById(view, id);
            if (personalizeWidgetBackgroundView == null) {
                break missingId;
            }

            id = R.id.personalize_widget_container;
            final ConstraintLayout personalizeWidgetContainer = ViewBindings.findChildViewById(view, id);
            if (personalizeWidgetContainer == null) {
                break missingId;
            }

            id = R.id.share_constraint;
            final ConstraintLayout shareConstraint = ViewBindings.findChildViewById(view, id);
            if (shareConstraint == null) {
                break missingId;
            }

            id = R.id.share_icon;
            final AppCompatImageView shareIcon = ViewBindings.findChildViewById(view, id);
            if (shareIcon == null) {
                break missingId;
            }

            id = R.id.share_text;
            final TextView shareText = ViewBindings.findChildViewById(view, id);
            if (shareText == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups succeeded. The view goes in as root unchanged.
            return new ArticlesPersonalizeBottomButtonsBinding(
                view,
                bookmarkConstraint,
                bookmarkIcon,
                bookmarkText,
                listenConstraint,
                listenIcon,
                listenProgressBar,
                listenText,
                personalizeBottomButtons,
                personalizeConstraint,
                personalizeIcon,
                personalizeText,
                personalizeWidgetBackgroundView,
                personalizeWidgetContainer,
                shareConstraint,
                shareIcon,
                shareText
            );
        }
        // Example: if every child exists except share_text, id still holds R.id.share_text. The
        // message then ends with that id's full package:type/entry name from getResourceName.
        final String missingId = view.getResources().getResourceName(id);
        // A missing child is reported as a NullPointerException, so callers that catch other
        // exception types will not intercept it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
