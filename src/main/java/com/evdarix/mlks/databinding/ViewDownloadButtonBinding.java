/*
 * Binds a download control whose views, a background, a progress bar and download and pause icons,
 * are added straight into a caller-supplied parent. inflate adds the layout's content to that
 * parent and then calls bind on the parent, so the binding's root is the parent itself, not a new
 * view. bind resolves the four child views in a fixed order. It either returns a binding holding
 * all of them or throws, naming the first one it could not find.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdarix.mlks.R;

public final class ViewDownloadButtonBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView imageDownload;

  @NonNull
  public final ImageView imagePause;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View viewBackground;

  public ViewDownloadButtonBinding(@NonNull View rootView, @NonNull ImageView imageDownload,
      @NonNull ImageView imagePause, @NonNull ProgressBar progressBar,
      @NonNull View viewBackground) {
    this.rootView = rootView;
    this.imageDownload = imageDownload;
    this.imagePause = imagePause;
    this.progressBar = progressBar;
    this.viewBackground = viewBackground;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDownloadButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout's views are attached directly into it; null is
    // rejected up front with a NullPointerException naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, the inflater attaches the inflated content to
    // parent and returns parent, which is why bind receives parent.
    inflater.inflate(R.layout.view_download_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewDownloadButtonBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order imageDownload, imagePause, progressBar, viewBackground; on a miss,
    // break leaves the block with id set to that view's id, e.g. a missing progressBar is the one
    // named in the message even if viewBackground is also absent.
    missingId: {
      id = R.id.imageDownload;
      ImageView imageDownload = ViewBindings.findChildViewById(rootView, id);
      if (imageDownload == null) {
        break missingId;
      }

      id = R.id.imagePause;
      ImageView imagePause = ViewBindings.findChildViewById(rootView, id);
      if (imagePause == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.viewBackground;
      View viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      return new ViewDownloadButtonBinding(rootView, imageDownload, imagePause, progressBar,
          viewBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
