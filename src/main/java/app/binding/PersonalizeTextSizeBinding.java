/*
 * Collects the four views of the text-size personalisation row: a bottom separator, a letter-size
 * icon, and minus and plus icons. Only bind is offered, so the caller must supply an already
 * inflated root. The root is kept as a plain View without a cast. A missing child raises a
 * NullPointerException carrying the resource name of the first id not found.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class PersonalizeTextSizeBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final AppCompatImageView letterSizeImage;

  @NonNull
  public final AppCompatImageView minusImage;

  @NonNull
  public final AppCompatImageView plusImage;

  public PersonalizeTextSizeBinding(@NonNull View rootView, @NonNull View bottomSeparator,
      @NonNull AppCompatImageView letterSizeImage, @NonNull AppCompatImageView minusImage,
      @NonNull AppCompatImageView plusImage) {
    this.rootView = rootView;
    this.bottomSeparator = bottomSeparator;
    this.letterSizeImage = letterSizeImage;
    this.minusImage = minusImage;
    this.plusImage = plusImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalizeTextSizeBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id at the view that was missing.
    missingId: {
      // The field is named bottomSeparator, but the resource id is
      // article_personalize_text_size_bottom_separator, and an error message shows that longer
      // name.
      id = R.id.article_personalize_text_size_bottom_separator;
      View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.letter_size_image;
      AppCompatImageView letterSizeImage = ViewBindings.findChildViewById(rootView, id);
      if (letterSizeImage == null) {
        break missingId;
      }

      id = R.id.minus_image;
      AppCompatImageView minusImage = ViewBindings.findChildViewById(rootView, id);
      if (minusImage == null) {
        break missingId;
      }

      id = R.id.plus_image;
      AppCompatImageView plusImage = ViewBindings.findChildViewById(rootView, id);
      if (plusImage == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; no cast is needed because the root type is
      // View.
      return new PersonalizeTextSizeBinding(rootView, bottomSeparator, letterSizeImage, minusImage,
          plusImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
