/*
 * Holds typed references to the toolbar's views. bind checks seven children of the root by id, in
 * order, and a missing child stops the lookups and throws a NullPointerException naming its
 * resource. Once all seven are found, the root is cast to ConstraintLayout and stored twice, as
 * rootView and as appBar.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

/**
 * Binds the included or_toolbar layout. Its root is the app bar itself.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The same object as rootView; the constructor takes no separate argument for it.
   */
  @NonNull
  public final ConstraintLayout appBar;

  /**
   * Typed as a plain View, so a view of any class with this id passes the lookup.
   */
  @NonNull
  public final View backButton;

  @NonNull
  public final ImageView navigationButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView summaryButton;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ProgressBar readingProgress;

  public ToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull View backButton,
      @NonNull ImageView navigationButton, @NonNull TextView title, @NonNull TextView subtitle,
      @NonNull ImageView summaryButton, @NonNull ImageView logoImage,
      @NonNull ProgressBar readingProgress) {
    this.rootView = rootView;
    this.appBar = rootView;
    this.backButton = backButton;
    this.navigationButton = navigationButton;
    this.title = title;
    this.subtitle = subtitle;
    this.summaryButton = summaryButton;
    this.logoImage = logoImage;
    this.readingProgress = readingProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, and the first one that returns null decides which id the error
      // names.
      id = R.id.back_button;
      View backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.navigation_button;
      ImageView navigationButton = ViewBindings.findChildViewById(rootView, id);
      if (navigationButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.summary_button;
      ImageView summaryButton = ViewBindings.findChildViewById(rootView, id);
      if (summaryButton == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.reading_progress;
      ProgressBar readingProgress = ViewBindings.findChildViewById(rootView, id);
      if (readingProgress == null) {
        break missingId;
      }

      // The root is cast only here, after every child is found, so a root that is not a
      // ConstraintLayout throws ClassCastException at this point.
      return new ToolbarBinding((ConstraintLayout) rootView, backButton, navigationButton, title,
          subtitle, summaryButton, logoImage, readingProgress);
    }
    // id still holds the id of the failed lookup, because each step sets it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
