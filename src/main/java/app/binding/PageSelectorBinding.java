/*
 * Binds a page selector cell: a ConstraintLayout root with left and right page images, a page
 * indicator text and a selection image. bind looks the children up in a fixed order and fails on
 * the first one missing. The root is exposed twice, as rootView and layout.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class PageSelectorBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView leftPageImage;

  /**
   * This is the same object as rootView. It is taken by casting the root, since findChildViewById
   * searches only below it.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView pageIndicator;

  @NonNull
  public final ImageView rightPageImage;

  @NonNull
  public final ImageView selectedImage;

  public PageSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView leftPageImage, @NonNull ConstraintLayout layout,
      @NonNull TextView pageIndicator, @NonNull ImageView rightPageImage,
      @NonNull ImageView selectedImage) {
    this.rootView = rootView;
    this.leftPageImage = leftPageImage;
    this.layout = layout;
    this.pageIndicator = pageIndicator;
    this.rightPageImage = rightPageImage;
    this.selectedImage = selectedImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageSelectorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.left_page_image;
      ImageView leftPageImage = ViewBindings.findChildViewById(rootView, id);
      if (leftPageImage == null) {
        break missingId;
      }

      // The cast comes after the first lookup. If the root is not a ViewGroup at all, that lookup
      // has already returned null, so the error names left_page_image instead of reporting a bad
      // cast.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.page_indicator;
      TextView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.right_page_image;
      ImageView rightPageImage = ViewBindings.findChildViewById(rootView, id);
      if (rightPageImage == null) {
        break missingId;
      }

      // The id is selected while the field is selectedImage; ThumbnailPageBinding pairs the same
      // id with the same field name.
      id = R.id.selected;
      ImageView selectedImage = ViewBindings.findChildViewById(rootView, id);
      if (selectedImage == null) {
        break missingId;
      }

      return new PageSelectorBinding((ConstraintLayout) rootView, leftPageImage, layout,
          pageIndicator, rightPageImage, selectedImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
