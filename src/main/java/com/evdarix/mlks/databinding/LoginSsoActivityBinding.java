/*
 * Holds the SSO login layout's root and its single SsoFallbackView, found by id. inflate builds
 * the view tree and hands its root to bind. bind returns the binding, or throws when the fallback
 * view is not in the tree.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;
import com.evdarix.mlks.module.login.views.SsoFallbackView;

/**
 * Binding for login_sso_activity: its root and the views the code reads by id.
 */
public final class LoginSsoActivityBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so a root of another class fails there.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SsoFallbackView ssoLoginFallbackView;

  private LoginSsoActivityBinding(@NonNull FrameLayout rootView, @NonNull SsoFallbackView ssoLoginFallbackView) {
    this.rootView = rootView;
    this.ssoLoginFallbackView = ssoLoginFallbackView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginSsoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSsoActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends only its layout params. Attaching happens below when attachToParent is
    // true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.login_sso_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginSsoActivityBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup the block has a single exit: on null, id still holds
    // sso_login_fallback_view, and its name goes into the message.
    missingId: {
      id = R.id.sso_login_fallback_view;
      SsoFallbackView ssoLoginFallbackView = ViewBindings.findChildViewById(rootView, id);
      if (ssoLoginFallbackView == null) {
        break missingId;
      }

      // Reached only when the fallback view was found.
      return new LoginSsoActivityBinding((FrameLayout) rootView, ssoLoginFallbackView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
