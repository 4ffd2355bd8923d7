/*
 * Binds the fallback layout, which holds a PopInView and a progress bar, by inflating it straight
 * into a container the caller supplies. The container itself becomes the binding's root, so
 * getRoot returns that parent rather than a newly inflated view. bind then searches the parent's
 * children for both ids.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;
import co.belrovel.onereader.feature.base.view.PopInView;

public final class FallbackViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final PopInView fallbackPopinView;

  @NonNull
  public final ProgressBar fallbackProgressBar;

  public FallbackViewBinding(@NonNull View rootView, @NonNull PopInView fallbackPopinView,
      @NonNull ProgressBar fallbackProgressBar) {
    this.rootView = rootView;
    this.fallbackPopinView = fallbackPopinView;
    this.fallbackProgressBar = fallbackProgressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FallbackViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout is added directly into it. This check reports a null
    // parent by name before inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent at once, so there is no
    // attachToParent flag, and bind is given parent rather than the inflated view.
    inflater.inflate(R.layout.or_fallback_view, parent);
    return bind(parent);
  }

  @NonNull
  public static FallbackViewBinding bind(@NonNull View rootView) {
    int id;
    // If either lookup fails, id holds the one that failed and the thrown message names it.
    missingId: {
      id = R.id.fallback_popin_view;
      PopInView fallbackPopinView = ViewBindings.findChildViewById(rootView, id);
      if (fallbackPopinView == null) {
        break missingId;
      }

      id = R.id.fallback_progress_bar;
      ProgressBar fallbackProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (fallbackProgressBar == null) {
        break missingId;
      }

      return new FallbackViewBinding(rootView, fallbackPopinView, fallbackProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
