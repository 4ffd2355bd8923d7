/*
 * Binds a page item: a ConstraintLayout root holding a PagesView and a ProgressBar. bind looks up
 * both children in order and throws a NullPointerException naming the first id it cannot find. It
 * throws ClassCastException if the root is not a ConstraintLayout.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;
import co.belrovel.onereader.feature.reader.view.PagesView;

public final class PageItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PagesView pageImage;

  @NonNull
  public final ProgressBar progressBar;

  public PageItemBinding(@NonNull ConstraintLayout rootView, @NonNull PagesView pageImage,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.pageImage = pageImage;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // ThumbnailPageBinding also uses page_image, but as an AppCompatImageView. The id does not
      // fix the view type, so the type is checked only when the found view is assigned here, and a
      // mismatch throws ClassCastException.
      id = R.id.page_image;
      PagesView pageImage = ViewBindings.findChildViewById(rootView, id);
      if (pageImage == null) {
        break missingId;
      }

      id = R.id.page_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new PageItemBinding((ConstraintLayout) rootView, pageImage, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
