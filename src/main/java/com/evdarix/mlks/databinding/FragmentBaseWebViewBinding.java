/*
 * Holds typed references into a layout whose root is a FrameLayout containing a WebView, a
 * progress bar and an error layout with an icon and a text view. Both inflate overloads create the
 * view tree and hand it to bind, which finds each required child by id and builds the holder. bind
 * can also be called directly on a view inflated elsewhere. If any child is missing, construction
 * stops with an exception naming that id, so a caller never gets a partly filled holder.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;

/**
 * Binding for fragment_base_web_view: its root and the views the code reads by id.
 */
public final class FragmentBaseWebViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView customWebView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final ImageView smileyIcon;

  @NonNull
  public final TextView oupsTextView;

  private FragmentBaseWebViewBinding(@NonNull FrameLayout rootView, @NonNull WebView customWebView, @NonNull ProgressBar progressBar, @NonNull LinearLayout errorLayout, @NonNull ImageView smileyIcon, @NonNull TextView oupsTextView) {
    this.rootView = rootView;
    this.customWebView = customWebView;
    this.progressBar = progressBar;
    this.errorLayout = errorLayout;
    this.smileyIcon = smileyIcon;
    this.oupsTextView = oupsTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view afterwards makes bind receive the
    // inflated root rather than the parent, which LayoutInflater would return on attach. The
    // parent is still passed so its layout params apply. When attachToParent is true, the parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_base_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseWebViewBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labelled block to the single error path below, and id
    // still holds the identifier that was not found.
    missingId: {
      id = R.id.custom_web_view;
      WebView customWebView = ViewBindings.findChildViewById(rootView, id);
      if (customWebView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.error_layout;
      LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.smiley_icon;
      ImageView smileyIcon = ViewBindings.findChildViewById(rootView, id);
      if (smileyIcon == null) {
        break missingId;
      }

      id = R.id.oups_text_view;
      TextView oupsTextView = ViewBindings.findChildViewById(rootView, id);
      if (oupsTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a FrameLayout.
      return new FragmentBaseWebViewBinding((FrameLayout) rootView, customWebView, progressBar, errorLayout, smileyIcon, oupsTextView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. Checks
    // run in field order, so only the first missing view is reported; for example, a layout
    // lacking both smiley_icon and oups_text_view reports only smiley_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
