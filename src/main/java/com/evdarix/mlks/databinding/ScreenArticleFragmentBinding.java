/*
 * Wraps the article screen's layout, whose root is itself the WebView. inflate builds that layout,
 * and bind hands the same view back twice, as the root and as the web view field. No lookup by id
 * takes place, so nothing is ever reported missing.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;

/**
 * Binding for screen_article_fragment: its root and the views the code reads by id.
 */
public final class ScreenArticleFragmentBinding implements ViewBinding {
  /**
   * Once bind has run, this is the same object as screenArticleFragmentWebview.
   */
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView screenArticleFragmentWebview;

  private ScreenArticleFragmentBinding(@NonNull WebView rootView, @NonNull WebView screenArticleFragmentWebview) {
    this.rootView = rootView;
    this.screenArticleFragmentWebview = screenArticleFragmentWebview;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenArticleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenArticleFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.screen_article_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenArticleFragmentBinding bind(@NonNull View rootView) {
    // Both fields get rootView. The cast throws ClassCastException when the root is not a WebView.
    return new ScreenArticleFragmentBinding((WebView) rootView, (WebView) rootView);
  }
}
