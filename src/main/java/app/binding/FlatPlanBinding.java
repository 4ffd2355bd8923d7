/*
 * Binds the flat plan layout: a ConstraintLayout holding two RecyclerViews, a line image, and an
 * empty-state image and text with their Group. bind works on a view that already exists, and
 * ReaderFragmentBinding uses it for its included flat plan. It throws a NullPointerException
 * naming the first child id it cannot find. The root is exposed twice, as rootView and
 * flatPlanLayout.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class FlatPlanBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This is the same object as rootView. It is taken by casting the root, not by a lookup, because
   * findChildViewById searches only the root's descendants and never matches the root itself.
   */
  @NonNull
  public final ConstraintLayout flatPlanLayout;

  @NonNull
  public final ImageView flatPlanLine;

  @NonNull
  public final RecyclerView flatPlanRecycler;

  @NonNull
  public final RecyclerView miniSummaryRecycler;

  /**
   * A ConstraintLayout Group: toggling its visibility shows or hides every view it references
   * together.
   */
  @NonNull
  public final Group noArticlesGroup;

  @NonNull
  public final ImageView noArticlesImage;

  @NonNull
  public final TextView noArticlesText;

  public FlatPlanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout flatPlanLayout, @NonNull ImageView flatPlanLine,
      @NonNull RecyclerView flatPlanRecycler, @NonNull RecyclerView miniSummaryRecycler,
      @NonNull Group noArticlesGroup, @NonNull ImageView noArticlesImage,
      @NonNull TextView noArticlesText) {
    this.rootView = rootView;
    this.flatPlanLayout = flatPlanLayout;
    this.flatPlanLine = flatPlanLine;
    this.flatPlanRecycler = flatPlanRecycler;
    this.miniSummaryRecycler = miniSummaryRecycler;
    this.noArticlesGroup = noArticlesGroup;
    this.noArticlesImage = noArticlesImage;
    this.noArticlesText = noArticlesText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlatPlanBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout fails here with
      // ClassCastException rather than with a missing-id error.
      ConstraintLayout flatPlanLayout = (ConstraintLayout) rootView;

      id = R.id.flat_plan_line;
      ImageView flatPlanLine = ViewBindings.findChildViewById(rootView, id);
      if (flatPlanLine == null) {
        break missingId;
      }

      id = R.id.flat_plan_recycler;
      RecyclerView flatPlanRecycler = ViewBindings.findChildViewById(rootView, id);
      if (flatPlanRecycler == null) {
        break missingId;
      }

      id = R.id.mini_summary_recycler;
      RecyclerView miniSummaryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (miniSummaryRecycler == null) {
        break missingId;
      }

      // The id name differs from the field name. Search the layout for no_articles_group_ids, not
      // noArticlesGroup, when tracing this view.
      id = R.id.no_articles_group_ids;
      Group noArticlesGroup = ViewBindings.findChildViewById(rootView, id);
      if (noArticlesGroup == null) {
        break missingId;
      }

      id = R.id.no_articles_image;
      ImageView noArticlesImage = ViewBindings.findChildViewById(rootView, id);
      if (noArticlesImage == null) {
        break missingId;
      }

      id = R.id.no_articles_text;
      TextView noArticlesText = ViewBindings.findChildViewById(rootView, id);
      if (noArticlesText == null) {
        break missingId;
      }

      // rootView is cast a second time here. Both fields end up referencing the same
      // ConstraintLayout.
      return new FlatPlanBinding((ConstraintLayout) rootView, flatPlanLayout, flatPlanLine,
          flatPlanRecycler, miniSummaryRecycler, noArticlesGroup, noArticlesImage, noArticlesText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
