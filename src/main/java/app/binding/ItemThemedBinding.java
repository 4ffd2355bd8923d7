/*
 * Holds typed references to the views of the loading placeholder row. bind looks up six children
 * of the given root by id, one after another, and builds the binding only if every one is present.
 * The first missing view breaks out of the labelled block, and its resource name goes into a
 * NullPointerException. The constructor only stores what it is given, and the root is kept as a
 * plain View.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;
import co.belrovel.onereader.feature.base.view.shimer.ShimmerFrameLayout;

/**
 * Binds or_summary_loading, the summary row shown while the articles load.
 */
public final class ItemThemedBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ShimmerFrameLayout sectionView;

  @NonNull
  public final View separator;

  @NonNull
  public final View textViewLine;

  @NonNull
  public final View imageViewLine1;

  @NonNull
  public final View imageViewLine2;

  @NonNull
  public final View imageView;

  public ItemThemedBinding(@NonNull View rootView, @NonNull ShimmerFrameLayout sectionView,
      @NonNull View separator, @NonNull View textViewLine, @NonNull View imageViewLine1,
      @NonNull View imageViewLine2, @NonNull View imageView) {
    this.rootView = rootView;
    this.sectionView = sectionView;
    this.separator = separator;
    this.textViewLine = textViewLine;
    this.imageViewLine1 = imageViewLine1;
    this.imageViewLine2 = imageViewLine2;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThemedBinding bind(@NonNull View rootView) {
    // Each step sets this before its lookup, so after a break it still holds the id of the view
    // that was not found.
    int id;
    missingId: {
      id = R.id.section_view;
      // The only lookup typed beyond View; the generic result is cast on assignment, so a view of
      // another class under this id throws ClassCastException.
      ShimmerFrameLayout sectionView = ViewBindings.findChildViewById(rootView, id);
      if (sectionView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.text_view_line;
      View textViewLine = ViewBindings.findChildViewById(rootView, id);
      if (textViewLine == null) {
        break missingId;
      }

      id = R.id.image_view_line1;
      View imageViewLine1 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLine1 == null) {
        break missingId;
      }

      id = R.id.image_view_line2;
      View imageViewLine2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLine2 == null) {
        break missingId;
      }

      id = R.id.image_view;
      View imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Reached only when all six lookups above returned a view.
      return new ItemThemedBinding(rootView, sectionView, separator, textViewLine, imageViewLine1,
          imageViewLine2, imageView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
