/*
 * Binds a thumbnail page cell: a ConstraintLayout root holding a page image, a page indicator text
 * and a selection image. bind casts the root first, then finds the three children in order. It
 * throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class ThumbnailPageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This is the same object as rootView. It is obtained by casting, because findChildViewById
   * never matches the root itself.
   */
  @NonNull
  public final ConstraintLayout pageLayout;

  @NonNull
  public final AppCompatImageView pageImage;

  @NonNull
  public final TextView pageIndicator;

  @NonNull
  public final ImageView selectedImage;

  public ThumbnailPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout pageLayout, @NonNull AppCompatImageView pageImage,
      @NonNull TextView pageIndicator, @NonNull ImageView selectedImage) {
    this.rootView = rootView;
    this.pageLayout = pageLayout;
    this.pageImage = pageImage;
    this.pageIndicator = pageIndicator;
    this.selectedImage = selectedImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailPageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // Casting before any lookup means a root of the wrong type fails here with
      // ClassCastException, even when a child is also missing.
      ConstraintLayout pageLayout = (ConstraintLayout) rootView;

      id = R.id.page_image;
      // In this layout page_image must be an AppCompatImageView. PageItemBinding expects a
      // PagesView under the same id name.
      AppCompatImageView pageImage = ViewBindings.findChildViewById(rootView, id);
      if (pageImage == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      TextView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.selected;
      ImageView selectedImage = ViewBindings.findChildViewById(rootView, id);
      if (selectedImage == null) {
        break missingId;
      }

      return new ThumbnailPageBinding((ConstraintLayout) rootView, pageLayout, pageImage,
          pageIndicator, selectedImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
