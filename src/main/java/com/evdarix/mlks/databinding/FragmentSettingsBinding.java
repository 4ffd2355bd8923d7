/*
 * Gives the settings layout's three switches as fields, so callers need no lookup by id. Both
 * inflate overloads inflate the layout, attach it only when asked, and pass the root to bind. bind
 * looks up each switch in order and builds the binding, or throws naming the first id it could not
 * find.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;

/**
 * Binding for fragment_settings: its root and the views the code reads by id.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to LinearLayout, so the layout's root
   * must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat oneReaderSwitch;

  @NonNull
  public final SwitchCompat faceCropSwitch;

  @NonNull
  public final SwitchCompat textToSpeechSwitch;

  /**
   * Private, so instances come only from bind, after every switch has been found.
   */
  private FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat oneReaderSwitch, @NonNull SwitchCompat faceCropSwitch, @NonNull SwitchCompat textToSpeechSwitch) {
    this.rootView = rootView;
    this.oneReaderSwitch = oneReaderSwitch;
    this.faceCropSwitch = faceCropSwitch;
    this.textToSpeechSwitch = textToSpeechSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not resolved against any
    // container, and the caller must add the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends its layout params here. Passing false leaves attaching to the step
    // below, which runs only when asked.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this labelled block through break. id then still holds that lookup's
    // id, and the views after it are never searched.
    missingId: {
      id = R.id.one_reader_switch;
      SwitchCompat oneReaderSwitch = ViewBindings.findChildViewById(rootView, id);
      if (oneReaderSwitch == null) {
        break missingId;
      }

      id = R.id.face_crop_switch;
      SwitchCompat faceCropSwitch = ViewBindings.findChildViewById(rootView, id);
      if (faceCropSwitch == null) {
        break missingId;
      }

      id = R.id.text_to_speech_switch;
      SwitchCompat textToSpeechSwitch = ViewBindings.findChildViewById(rootView, id);
      if (textToSpeechSwitch == null) {
        break missingId;
      }

      // Reached only when all three switches were found.
      return new FragmentSettingsBinding((LinearLayout) rootView, oneReaderSwitch, faceCropSwitch, textToSpeechSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name instead of the raw integer, for example a name ending
    // in id/face_crop_switch when that switch is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
