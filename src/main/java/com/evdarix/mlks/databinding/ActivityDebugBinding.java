/*
 * Binds the debug activity's layout, whose root is itself the fragment container the code uses, so
 * both fields hold the same view. inflate builds the layout and can attach it; bind wraps a view
 * that is already inflated.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;

/**
 * Binding for activity_debug: its root and the views the code reads by id.
 */
public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView navHostFragmentContentDebug;

  private ActivityDebugBinding(@NonNull FragmentContainerView rootView, @NonNull FragmentContainerView navHostFragmentContentDebug) {
    this.rootView = rootView;
    this.navHostFragmentContentDebug = navHostFragmentContentDebug;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Root and container are the same view; a root of any other type fails the cast.
    return new ActivityDebugBinding((FragmentContainerView) rootView, (FragmentContainerView) rootView);
  }
}
