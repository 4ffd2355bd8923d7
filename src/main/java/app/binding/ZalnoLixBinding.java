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

/**
 * ReaderFragmentBinding binds this through the view with id flat_plan. That view must therefore be
 * a ConstraintLayout that holds all six children below.
 */
public final class ZalnoLixBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout zalnoLixLayout;

  @NonNull
  public final ImageView zalnoLixLine;

  @NonNull
  public final RecyclerView zalnoLixRecycler;

  @NonNull
  public final RecyclerView miniSummaryRecycler;

  @NonNull
  public final Group noArticlesGroup;

  @NonNull
  public final ImageView noArticlesImage;

  @NonNull
  public final TextView noArticlesText;

  public ZalnoLixBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout zalnoLixLayout, @NonNull ImageView zalnoLixLine,
      @NonNull RecyclerView zalnoLixRecycler, @NonNull RecyclerView miniSummaryRecycler,
      @NonNull Group noArticlesGroup, @NonNull ImageView noArticlesImage,
      @NonNull TextView noArticlesText) {
    this.rootView = rootView;
    this.zalnoLixLayout = zalnoLixLayout;
    this.zalnoLixLine = zalnoLixLine;
    this.zalnoLixRecycler = zalnoLixRecycler;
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
  public static ZalnoLixBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // zalnoLixLayout is the root itself, cast before any lookup. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout zalnoLixLayout = (ConstraintLayout) rootView;

      id = R.id.flat_plan_line;
      ImageView zalnoLixLine = ViewBindings.findChildViewById(rootView, id);
      if (zalnoLixLine == null) {
        break missingId;
      }

      id = R.id.flat_plan_recycler;
      RecyclerView zalnoLixRecycler = ViewBindings.findChildViewById(rootView, id);
      if (zalnoLixRecycler == null) {
        break missingId;
      }

      id = R.id.mini_summary_recycler;
      RecyclerView miniSummaryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (miniSummaryRecycler == null) {
        break missingId;
      }

      // The Group is found by id like any other child. In a ConstraintLayout it toggles the
      // visibility of the views it references rather than containing them.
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

      // This is the last required view. All six lookups must succeed, or bind throws naming the
      // first missing id.
      id = R.id.no_articles_text;
      TextView noArticlesText = ViewBindings.findChildViewById(rootView, id);
      if (noArticlesText == null) {
        break missingId;
      }

      return new ZalnoLixBinding((ConstraintLayout) rootView, zalnoLixLayout, zalnoLixLine,
          zalnoLixRecycler, miniSummaryRecycler, noArticlesGroup, noArticlesImage, noArticlesText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
