/*
 * Holds typed references to the articles screen. It covers an articles recycler, an empty-state
 * Group with an image and text, a progress bar, two sets of image, card and page-indicator text
 * prefixed main and second, a spacing view and a nested toolbar binding. inflate builds the layout
 * and hands its root to bind. bind resolves every child by id under a ConstraintLayout root and
 * passes the toolbar view to ToolbarBinding.bind. It then returns the holder, or throws naming the
 * first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

/**
 * Binding container for {@link R.layout#or_articles_fragment} view
 */
public final class OrArticlesFragmentBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final View appBarSpace;

    @NonNull
    public final ConstraintLayout articlesConstraint;

    @NonNull
    public final RecyclerView articlesRecycler;

    @NonNull
    public final ImageView mainFishEye;

    @NonNull
    public final CardView mainFishEyeCardView;

    @NonNull
    public final TextView mainPdfPageIndicator;

    /**
     * Bound from R.id.no_articles_group_ids, an id that does not match the field name, so renames
     * must keep that pairing.
     */
    @NonNull
    public final Group noArticlesGroup;

    @NonNull
    public final ImageView noArticlesImage;

    @NonNull
    public final TextView noArticlesText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ImageView secondFishEye;

    @NonNull
    public final CardView secondFishEyeCardView;

    @NonNull
    public final TextView secondPdfPageIndicator;

    /**
     * A nested binding rather than a view, built by ToolbarBinding.bind from the view whose id is
     * R.id.toolbar.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    /**
     * Arguments follow field order, and bind passes them by position, so a new view must be added
     * at the same place in both.
     */
    public OrArticlesFragmentBinding(@NonNull final ConstraintLayout root,
                                     @NonNull final View appBarSpace,
                                     @NonNull final ConstraintLayout articlesConstraint,
                                     @NonNull final RecyclerView articlesRecycler,
                                     @NonNull final ImageView mainFishEye,
                                     @NonNull final CardView mainFishEyeCardView,
                                     @NonNull final TextView mainPdfPageIndicator,
                                     @NonNull final Group noArticlesGroup,
                                     @NonNull final ImageView noArticlesImage,
                                     @NonNull final TextView noArticlesText,
                                     @NonNull final ProgressBar progressBar,
                                     @NonNull final ImageView secondFishEye,
                                     @NonNull final CardView secondFishEyeCardView,
                                     @NonNull final TextView secondPdfPageIndicator,
                                     @NonNull final ToolbarBinding toolbar) {
        this.root = root;
        this.appBarSpace = appBarSpace;
        this.articlesConstraint = articlesConstraint;
        this.articlesRecycler = articlesRecycler;
        this.mainFishEye = mainFishEye;
        this.mainFishEyeCardView = mainFishEyeCardView;
        this.mainPdfPageIndicator = mainPdfPageIndicator;
        this.noArticlesGroup = noArticlesGroup;
        this.noArticlesImage = noArticlesImage;
        this.noArticlesText = noArticlesText;
        this.progressBar = progressBar;
        this.secondFishEye = secondFishEye;
        this.secondFishEyeCardView = secondFishEyeCardView;
        this.secondPdfPageIndicator = secondPdfPageIndicator;
        this.toolbar = toolbar;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static OrArticlesFragmentBinding inflate(@NonNull final LayoutInflater inflater,
                                                    @Nullable final ViewGroup parent,
                                                    final boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout's own root instead of parent, which
        // bind needs in order to cast it to ConstraintLayout. parent is still passed so that the
        // root's layout parameters are generated for that parent type.
        View itemView = inflater.inflate(R.layout.or_articles_fragment, parent, false);
        // Attaching here, after inflation, keeps itemView as the value handed to bind. When
        // attachToParent is true, parent must not be null.
        if (attachToParent) {
            parent.addView(itemView);
        }
        // Inflation goes through the same checks as binding, so a layout missing any required id
        // fails here.
        return bind(itemView);
    }

    @NonNull
    public static OrArticlesFragmentBinding bind(@NonNull final View view) {
        // Holds the current lookup's id, so that after a break the throw below can name the view
        // that was absent.
        int id;
        missingId: {
            // Children are resolved in this order, and the first absent one ends the search. For
            // example, a layout lacking only progress_bar passes the first nine lookups and stops
            // at the tenth.
            id = R.id.appBarSpace;
            final View appBarSpace = ViewBindings.findChildViewById(view, id);
            if (appBarSpace == null) {
                break missingId;
            }

            id = R.id.articles_constraint;
            final ConstraintLayout articlesConstraint = ViewBindings.findChildViewById(view, id);
            if (articlesConstraint == null) {
                break missingId;
            }

            id = R.id.articles_recycler;
            final RecyclerView articlesRecycler = ViewBindings.findChildViewById(view, id);
            if (articlesRecycler == null) {
                break missingId;
            }

            id = R.id.main_fish_eye;
            final ImageView mainFishEye = ViewBindings.findChildViewById(view, id);
            if (mainFishEye == null) {
                break missingId;
            }

            id = R.id.main_fish_eye_card_view;
            final CardView mainFishEyeCardView = ViewBindings.findChildViewById(view, id);
            if (mainFishEyeCardView == null) {
                break missingId;
            }

            id = R.id.main_pdf_page_indicator;
            final TextView mainPdfPageIndicator = ViewBindings.findChildViewById(view, id);
            if (mainPdfPageIndicator == null) {
                break missingId;
            }

            id = R.id.no_articles_group_ids;
            final Group noArticlesGroup = ViewBindings.findChildViewById(view, id);
            if (noArticlesGroup == null) {
                break missingId;
            }

            id = R.id.no_articles_image;
            final ImageView noArticlesImage = ViewBindings.findChildViewById(view, id);
            if (noArticlesImage == null) {
                break missingId;
            }

            id = R.id.no_articles_text;
            final TextView noArticlesText = ViewBindings.findChildViewById(view, id);
            if (noArticlesText == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            final ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.second_fish_eye;
            final ImageView secondFishEye = ViewBindings.findChildViewById(view, id);
            if (secondFishEye == null) {
                break missingId;
            }

            id = R.id.second_fish_eye_card_view;
            final CardView secondFishEyeCardView = ViewBindings.findChildViewById(view, id);
            if (secondFishEyeCardView == null) {
                break missingId;
            }

            id = R.id.second_pdf_page_indicator;
            final TextView secondPdfPageIndicator = ViewBindings.findChildViewById(view, id);
            if (secondPdfPageIndicator == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // Only the toolbar container is looked up here, as a plain View; its children are
            // handled by ToolbarBinding.bind on the next line.
            final View toolbarView = ViewBindings.findChildViewById(view, id);
            if (toolbarView == null) {
                break missingId;
            }
            // Runs only after the toolbar view itself was found. This method puts no handling
            // around the call, so anything it throws reaches the caller unchanged.
            final ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);

            // The cast requires the bound view to be a ConstraintLayout. Another root type throws
            // ClassCastException here, even after every lookup succeeded.
            return new OrArticlesFragmentBinding(
                (ConstraintLayout) view,
                appBarSpace,
                articlesConstraint,
                articlesRecycler,
                mainFishEye,
                mainFishEyeCardView,
                mainPdfPageIndicator,
                noArticlesGroup,
                noArticlesImage,
                noArticlesText,
                progressBar,
                secondFishEye,
                secondFishEyeCardView,
                secondPdfPageIndicator,
                toolbar
            );
        }
        // getResourceName renders id as its full package:type/entry name for the message.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
