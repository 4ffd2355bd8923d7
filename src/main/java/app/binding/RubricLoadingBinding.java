/*
 * Wraps a loading placeholder whose root is a ShimmerFrameLayout holding one child with id
 * rubric_loading. bind needs no labeled block because there is only a single lookup, and it throws
 * as soon as that lookup fails.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;
import co.belrovel.onereader.feature.base.view.shimer.ShimmerFrameLayout;

public final class RubricLoadingBinding implements ViewBinding {
  @NonNull
  public final ShimmerFrameLayout rootView;

  @NonNull
  public final View rubricLoading;

  public RubricLoadingBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull View rubricLoading) {
    this.rootView = rootView;
    this.rubricLoading = rubricLoading;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RubricLoadingBinding bind(@NonNull View rootView) {
    // findChildViewById searches below the root, so the root's own id does not satisfy this
    // lookup.
    int id = R.id.rubric_loading;
    View rubricLoading = ViewBindings.findChildViewById(rootView, id);
    if (rubricLoading == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
      rootView.getResources().getResourceName(id)));
    }

    // The cast throws ClassCastException if the root passed in is not a ShimmerFrameLayout.
    return new RubricLoadingBinding((ShimmerFrameLayout) rootView, rubricLoading);
  }
}
