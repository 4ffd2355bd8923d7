/*
 * Binds the consent settings layout: a ScrollView root with description texts and SwitchCompat
 * toggles for functioning, analytics, ads and crash settings, LinearLayout groups for ads and
 * crash, an exempt-cookie text with a learn-more button, and accept-all and save buttons. inflate
 * creates the tree and passes it to bind, which looks up fourteen children in declaration order
 * and builds the holder only when all exist. The first missing id aborts with an exception naming
 * it, so a caller never holds a binding with an absent view.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;

/**
 * Binding for fragment_setting_gdpr: its root and the views the code reads by id.
 */
public final class FragmentSettingGdprBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView gdprFunctioningDescription;

  @NonNull
  public final SwitchCompat gdprFunctioningSwitch;

  @NonNull
  public final TextView gdprAnalyticsDescription;

  @NonNull
  public final SwitchCompat gdprAnalyticsSwitch;

  /**
   * Looked up by its own id, separately from the ads description and switch, so the layout must
   * keep ids on the group and on both of those views.
   */
  @NonNull
  public final LinearLayout gdprAdsGroup;

  @NonNull
  public final TextView gdprAdsDescription;

  @NonNull
  public final SwitchCompat gdprAdsSwitch;

  @NonNull
  public final LinearLayout gdprCrashGroup;

  @NonNull
  public final TextView gdprCrashDescription;

  @NonNull
  public final SwitchCompat gdprCrashSwitch;

  @NonNull
  public final TextView gdprExemptCookie;

  @NonNull
  public final Button gdprExemptLearnMore;

  @NonNull
  public final Button acceptAllButton;

  @NonNull
  public final Button saveButton;

  /**
   * Private, so only bind constructs it. There are five TextView, four SwitchCompat and three
   * Button parameters, so two arguments of the same type swapped in the call would compile yet
   * wire one toggle's text to another's field.
   */
  private FragmentSettingGdprBinding(@NonNull ScrollView rootView, @NonNull TextView gdprFunctioningDescription, @NonNull SwitchCompat gdprFunctioningSwitch, @NonNull TextView gdprAnalyticsDescription, @NonNull SwitchCompat gdprAnalyticsSwitch, @NonNull LinearLayout gdprAdsGroup, @NonNull TextView gdprAdsDescription, @NonNull SwitchCompat gdprAdsSwitch, @NonNull LinearLayout gdprCrashGroup, @NonNull TextView gdprCrashDescription, @NonNull SwitchCompat gdprCrashSwitch, @NonNull TextView gdprExemptCookie, @NonNull Button gdprExemptLearnMore, @NonNull Button acceptAllButton, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.gdprFunctioningDescription = gdprFunctioningDescription;
    this.gdprFunctioningSwitch = gdprFunctioningSwitch;
    this.gdprAnalyticsDescription = gdprAnalyticsDescription;
    this.gdprAnalyticsSwitch = gdprAnalyticsSwitch;
    this.gdprAdsGroup = gdprAdsGroup;
    this.gdprAdsDescription = gdprAdsDescription;
    this.gdprAdsSwitch = gdprAdsSwitch;
    this.gdprCrashGroup = gdprCrashGroup;
    this.gdprCrashDescription = gdprCrashDescription;
    this.gdprCrashSwitch = gdprCrashSwitch;
    this.gdprExemptCookie = gdprExemptCookie;
    this.gdprExemptLearnMore = gdprExemptLearnMore;
    this.acceptAllButton = acceptAllButton;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingGdprBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingGdprBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Adding the view separately keeps the ScrollView as
    // the view passed to bind, and a null parent is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_setting_gdpr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingGdprBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break out of this block leaves the identifier of the failed
    // lookup for the message below.
    missingId: {
      id = R.id.gdpr_functioning_description;
      TextView gdprFunctioningDescription = ViewBindings.findChildViewById(rootView, id);
      if (gdprFunctioningDescription == null) {
        break missingId;
      }

      id = R.id.gdpr_functioning_switch;
      SwitchCompat gdprFunctioningSwitch = ViewBindings.findChildViewById(rootView, id);
      if (gdprFunctioningSwitch == null) {
        break missingId;
      }

      id = R.id.gdpr_analytics_description;
      TextView gdprAnalyticsDescription = ViewBindings.findChildViewById(rootView, id);
      if (gdprAnalyticsDescription == null) {
        break missingId;
      }

      id = R.id.gdpr_analytics_switch;
      SwitchCompat gdprAnalyticsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (gdprAnalyticsSwitch == null) {
        break missingId;
      }

      id = R.id.gdpr_ads_group;
      LinearLayout gdprAdsGroup = ViewBindings.findChildViewById(rootView, id);
      if (gdprAdsGroup == null) {
        break missingId;
      }

      id = R.id.gdpr_ads_description;
      TextView gdprAdsDescription = ViewBindings.findChildViewById(rootView, id);
      if (gdprAdsDescription == null) {
        break missingId;
      }

      id = R.id.gdpr_ads_switch;
      SwitchCompat gdprAdsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (gdprAdsSwitch == null) {
        break missingId;
      }

      id = R.id.gdpr_crash_group;
      LinearLayout gdprCrashGroup = ViewBindings.findChildViewById(rootView, id);
      if (gdprCrashGroup == null) {
        break missingId;
      }

      id = R.id.gdpr_crash_description;
      TextView gdprCrashDescription = ViewBindings.findChildViewById(rootView, id);
      if (gdprCrashDescription == null) {
        break missingId;
      }

      id = R.id.gdpr_crash_switch;
      SwitchCompat gdprCrashSwitch = ViewBindings.findChildViewById(rootView, id);
      if (gdprCrashSwitch == null) {
        break missingId;
      }

      id = R.id.gdpr_exempt_cookie;
      TextView gdprExemptCookie = ViewBindings.findChildViewById(rootView, id);
      if (gdprExemptCookie == null) {
        break missingId;
      }

      id = R.id.gdpr_exempt_learn_more;
      Button gdprExemptLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (gdprExemptLearnMore == null) {
        break missingId;
      }

      id = R.id.accept_all_button;
      Button acceptAllButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptAllButton == null) {
        break missingId;
      }

      // The cookies-exempt settings binding uses the same save_button id. The lookup is confined
      // to this root, so it finds this layout's button.
      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root must be a ScrollView, or the cast throws ClassCastException after all fourteen
      // lookups have passed.
      return new FragmentSettingGdprBinding((ScrollView) rootView, gdprFunctioningDescription, gdprFunctioningSwitch, gdprAnalyticsDescription, gdprAnalyticsSwitch, gdprAdsGroup, gdprAdsDescription, gdprAdsSwitch, gdprCrashGroup, gdprCrashDescription, gdprCrashSwitch, gdprExemptCookie, gdprExemptLearnMore, acceptAllButton, saveButton);
    }
    // For example, if gdpr_crash_group is missing, seven lookups succeed before it, id holds
    // R.id.gdpr_crash_group, its resource name goes into the message, and the remaining six views
    // are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
