/*
 * Binds the reader screen: a CoordinatorLayout root whose descendants include the pages list,
 * cover image, article-availability texts, a fallback view and two included layouts. inflate
 * creates the layout and hands its root to bind. bind finds each view in a fixed order. For the
 * flat plan and toolbar includes, it passes the found view on to FlatPlanBinding.bind and
 * ToolbarBinding.bind and keeps the resulting nested bindings. The first missing id ends the
 * search with a NullPointerException naming it.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;
import co.belrovel.onereader.feature.base.view.OrFallbackView;

public final class ReaderFragmentBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  /**
   * Typed as a plain View, so a view of any type with this id satisfies the lookup.
   */
  @NonNull
  public final View appBarSpace;

  @NonNull
  public final TextView availableArticles;

  @NonNull
  public final AppCompatImageView availableArticlesArrow;

  @NonNull
  public final TextView availableOnlyPdf;

  @NonNull
  public final AppCompatImageView coverImage;

  @NonNull
  public final OrFallbackView fallbackView;

  /**
   * Nested binding for the included flat plan. Its own views are reached through it, as in
   * flatPlan.flatPlanRecycler, not through fields of this class.
   */
  @NonNull
  public final FlatPlanBinding flatPlan;

  @NonNull
  public final ConstraintLayout mainConstraint;

  @NonNull
  public final ToolbarBinding orToolbar;

  @NonNull
  public final RecyclerView pagesRecyclerView;

  public ReaderFragmentBinding(@NonNull CoordinatorLayout rootView, @NonNull View appBarSpace,
      @NonNull TextView availableArticles, @NonNull AppCompatImageView availableArticlesArrow,
      @NonNull TextView availableOnlyPdf, @NonNull AppCompatImageView coverImage,
      @NonNull OrFallbackView fallbackView, @NonNull FlatPlanBinding flatPlan,
      @NonNull ConstraintLayout mainConstraint, @NonNull ToolbarBinding orToolbar,
      @NonNull RecyclerView pagesRecyclerView) {
    this.rootView = rootView;
    this.appBarSpace = appBarSpace;
    this.availableArticles = availableArticles;
    this.availableArticlesArrow = availableArticlesArrow;
    this.availableOnlyPdf = availableOnlyPdf;
    this.coverImage = coverImage;
    this.fallbackView = fallbackView;
    this.flatPlan = flatPlan;
    this.mainConstraint = mainConstraint;
    this.orToolbar = orToolbar;
    this.pagesRecyclerView = pagesRecyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs inflation. The root is attached solely by addView below, and
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.reader_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.appBarSpace;
      View appBarSpace = ViewBindings.findChildViewById(rootView, id);
      if (appBarSpace == null) {
        break missingId;
      }

      id = R.id.available_articles;
      TextView availableArticles = ViewBindings.findChildViewById(rootView, id);
      if (availableArticles == null) {
        break missingId;
      }

      id = R.id.available_articles_arrow;
      AppCompatImageView availableArticlesArrow = ViewBindings.findChildViewById(rootView, id);
      if (availableArticlesArrow == null) {
        break missingId;
      }

      id = R.id.available_only_pdf;
      TextView availableOnlyPdf = ViewBindings.findChildViewById(rootView, id);
      if (availableOnlyPdf == null) {
        break missingId;
      }

      id = R.id.coverImage;
      AppCompatImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.fallback_view;
      OrFallbackView fallbackView = ViewBindings.findChildViewById(rootView, id);
      if (fallbackView == null) {
        break missingId;
      }

      // The include is found as a plain View and only then bound. FlatPlanBinding.bind needs it to
      // be a ConstraintLayout with all of its own children.
      id = R.id.flat_plan;
      View flatPlan = ViewBindings.findChildViewById(rootView, id);
      if (flatPlan == null) {
        break missingId;
      }
      // A failure inside this nested bind propagates out unchanged, before the lookups below run.
      // The reported id then belongs to the flat plan layout, not to this one.
      FlatPlanBinding binding_flatPlan = FlatPlanBinding.bind(flatPlan);

      id = R.id.main_constraint;
      ConstraintLayout mainConstraint = ViewBindings.findChildViewById(rootView, id);
      if (mainConstraint == null) {
        break missingId;
      }

      id = R.id.or_toolbar;
      View orToolbar = ViewBindings.findChildViewById(rootView, id);
      if (orToolbar == null) {
        break missingId;
      }
      // Handled like the flat plan: the toolbar include is passed to ToolbarBinding.bind, and that
      // result, not the raw view, is stored.
      ToolbarBinding binding_orToolbar = ToolbarBinding.bind(orToolbar);

      id = R.id.pages_recycler_view;
      RecyclerView pagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pagesRecyclerView == null) {
        break missingId;
      }

      // The root cast runs only after every lookup succeeds, so a wrong root type shows up only
      // once all ids were found.
      return new ReaderFragmentBinding((CoordinatorLayout) rootView, appBarSpace, availableArticles,
          availableArticlesArrow, availableOnlyPdf, coverImage, fallbackView, binding_flatPlan,
          mainConstraint, binding_orToolbar, pagesRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
