/*
 * Holds typed references to a tutorial list item under a ConstraintLayout root: an image plus
 * surtitle, title, subtitle, description and available-articles texts. inflate builds the item
 * layout and hands its root to bind. bind resolves the six children by id in a fixed order, then
 * returns the holder or throws an exception naming the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

/**
 * Binding container for {@link R.layout#reader_tutorials_item} view
 */
public final class ReaderTutorialsItemBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView availableArticles;

    @NonNull
    public final TextView tutorialDescription;

    @NonNull
    public final AppCompatImageView tutorialImage;

    @NonNull
    public final TextView tutorialSubtitle;

    @NonNull
    public final TextView tutorialSurtitle;

    @NonNull
    public final TextView tutorialTitle;

    /**
     * Arguments follow field order, and bind passes them by position, so both lists must change
     * together.
     */
    public ReaderTutorialsItemBinding(@NonNull final ConstraintLayout root,
                                      @NonNull final TextView availableArticles,
                                      @NonNull final TextView tutorialDescription,
                                      @NonNull final AppCompatImageView tutorialImage,
                                      @NonNull final TextView tutorialSubtitle,
                                      @NonNull final TextView tutorialSurtitle,
                                      @NonNull final TextView tutorialTitle) {
        this.root = root;
        this.availableArticles = availableArticles;
        this.tutorialDescription = tutorialDescription;
        this.tutorialImage = tutorialImage;
        this.tutorialSubtitle = tutorialSubtitle;
        this.tutorialSurtitle = tutorialSurtitle;
        this.tutorialTitle = tutorialTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ReaderTutorialsItemBinding inflate(@NonNull final LayoutInflater inflater,
                                                     @Nullable final ViewGroup parent,
                                                     final boolean attachToParent) {
        // With attachToRoot false, inflate returns the item's own root, which bind casts to
        // ConstraintLayout, while parent still supplies matching layout parameters.
        View itemView = inflater.inflate(R.layout.reader_tutorials_item, parent, false);
        // Attaching after inflation keeps itemView as the inflated root. When attachToParent is
        // true, parent must not be null.
        if (attachToParent) {
            parent.addView(itemView);
        }
        // A layout missing any required id fails here, at inflate time.
        return bind(itemView);
    }

    @NonNull
    public static ReaderTutorialsItemBinding bind(@NonNull final View view) {
        int id;
        // A failed lookup breaks past the return with id still set. For example, an item without
        // tutorial_subtitle throws naming that id, after available_articles, tutorial_description
        // and tutorial_image were found.
        missingId: {
            id = R.id.available_articles;
            final TextView availableArticles = ViewBindings.findChildViewById(view, id);
            if (availableArticles == null) {
                break missingId;
            }

            id = R.id.tutorial_description;
            final TextView tutorialDescription = ViewBindings.findChildViewById(view, id);
            if (tutorialDescription == null) {
                break missingId;
            }

            id = R.id.tutorial_image;
            // The view must be an AppCompatImageView. A view with this id but of another class
            // fails with ClassCastException rather than the missing-view message.
            final AppCompatImageView tutorialImage = ViewBindings.findChildViewById(view, id);
            if (tutorialImage == null) {
                break missingId;
            }

            id = R.id.tutorial_subtitle;
            final TextView tutorialSubtitle = ViewBindings.findChildViewById(view, id);
            if (tutorialSubtitle == null) {
                break missingId;
            }

            id = R.id.tutorial_surtitle;
            final TextView tutorialSurtitle = ViewBindings.findChildViewById(view, id);
            if (tutorialSurtitle == null) {
                break missingId;
            }

            id = R.id.tutorial_title;
            final TextView tutorialTitle = ViewBindings.findChildViewById(view, id);
            if (tutorialTitle == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the bound root is not a ConstraintLayout, even
            // when all six children exist.
            return new ReaderTutorialsItemBinding(
                (ConstraintLayout) view,
                availableArticles,
                tutorialDescription,
                tutorialImage,
                tutorialSubtitle,
                tutorialSurtitle,
                tutorialTitle
            );
        }
        // The message carries the full package:type/entry resource name rather than the raw
        // integer id.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
