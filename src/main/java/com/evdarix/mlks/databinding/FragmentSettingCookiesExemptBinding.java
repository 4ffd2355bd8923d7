/*
 * Binds a layout with a ScrollView root holding a description TextView, a SwitchCompat and a save
 * Button. inflate builds the tree and delegates to bind, which checks the description, the switch
 * and the save button in that order and refuses to build the holder if any is missing. The fields
 * are final references into that one tree, so a fresh inflation needs a fresh binding.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;

/**
 * Binding for fragment_setting_cookies_exempt: its root and the views the code reads by id.
 */
public final class FragmentSettingCookiesExemptBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView cookiesExemptFunctioningDescription;

  /**
   * Typed as the AppCompat SwitchCompat. If the view under this id is of another class, the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat cookiesExemptFunctioningSwitch;

  @NonNull
  public final Button saveButton;

  private FragmentSettingCookiesExemptBinding(@NonNull ScrollView rootView, @NonNull TextView cookiesExemptFunctioningDescription, @NonNull SwitchCompat cookiesExemptFunctioningSwitch, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.cookiesExemptFunctioningDescription = cookiesExemptFunctioningDescription;
    this.cookiesExemptFunctioningSwitch = cookiesExemptFunctioningSwitch;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingCookiesExemptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingCookiesExemptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done after inflation so that bind receives the ScrollView itself. The parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_setting_cookies_exempt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingCookiesExemptBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cookies_exempt_functioning_description;
      TextView cookiesExemptFunctioningDescription = ViewBindings.findChildViewById(rootView, id);
      if (cookiesExemptFunctioningDescription == null) {
        break missingId;
      }

      id = R.id.cookies_exempt_functioning_switch;
      SwitchCompat cookiesExemptFunctioningSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cookiesExemptFunctioningSwitch == null) {
        break missingId;
      }

      // The GDPR settings binding looks up the same save_button id. Each bind searches only under
      // the root it is given, so the two layouts do not interfere.
      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root must be a ScrollView, or the cast throws ClassCastException.
      return new FragmentSettingCookiesExemptBinding((ScrollView) rootView, cookiesExemptFunctioningDescription, cookiesExemptFunctioningSwitch, saveButton);
    }
    // When, for example, the switch is missing, the description lookup has already succeeded, id
    // holds the switch id, and save_button is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
