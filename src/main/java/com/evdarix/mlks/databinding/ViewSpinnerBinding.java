/*
 * Binds a layout that consists of a single TextView at its root. Both rootView and viewSpinnerText
 * point at that same TextView, so either field reaches the same widget. inflate returns a detached
 * view unless attachToParent is true, in which case it adds the view to parent before binding.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdarix.mlks.R;

public final class ViewSpinnerBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView viewSpinnerText;

  public ViewSpinnerBinding(@NonNull TextView rootView, @NonNull TextView viewSpinnerText) {
    this.rootView = rootView;
    this.viewSpinnerText = viewSpinnerText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSpinnerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup is needed because the root is the text view; the cast throws ClassCastException
    // if the given view is any other type.
    TextView viewSpinnerText = (TextView) rootView;

    return new ViewSpinnerBinding((TextView) rootView, viewSpinnerText);
  }
}
