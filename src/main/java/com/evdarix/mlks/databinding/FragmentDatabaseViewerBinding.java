/*
 * Wraps a layout whose root is a DrawerLayout holding a toolbar, a WebView and a navigation view.
 * inflate builds the tree and passes it to bind, which looks up the three children by id and fails
 * fast with an exception naming the first one absent. The root is both what getRoot returns and
 * the drawerLayout field, so the two always refer to one object.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Binding for fragment_database_viewer: its root and the views the code reads by id.
 */
public final class FragmentDatabaseViewerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * This is the same object as rootView: bind stores the cast root here instead of looking up a
   * child.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webView;

  @NonNull
  public final NavigationView navView;

  private FragmentDatabaseViewerBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout, @NonNull Toolbar toolbar, @NonNull WebView webView, @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.toolbar = toolbar;
    this.webView = webView;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDatabaseViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDatabaseViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below so that bind receives the inflated root and not the parent.
    // The parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_database_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDatabaseViewerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // The root is cast twice to DrawerLayout. A root of any other class throws
      // ClassCastException before the holder exists.
      return new FragmentDatabaseViewerBinding((DrawerLayout) rootView, (DrawerLayout) rootView, toolbar, webView, navView);
    }
    // Control reaches this point only through a break, with id naming the failed lookup. For
    // example, if the toolbar and web view are found but the nav view is not, the message carries
    // the resource name of R.id.nav_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
