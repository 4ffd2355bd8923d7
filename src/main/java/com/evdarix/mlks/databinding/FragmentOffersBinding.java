/*
 * Binds the offers layout: a FrameLayout root with two image views, a main subscription block made
 * of a group, title, price and two buttons, two RecyclerViews, a legal button group with privacy
 * and terms buttons, and a progress FrameLayout. inflate creates the tree and passes it to bind,
 * which looks up thirteen children in a fixed order and builds the holder only when all of them
 * are present. The first absent id aborts with an exception naming it, so a layout edit that drops
 * or renames any of these views fails at bind time instead of at first use.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;

/**
 * Binding for fragment_offers: its root and the views the code reads by id.
 */
public final class FragmentOffersBinding implements ViewBinding {
  /**
   * Private and returned by getRoot. It is distinct from progressLayout, which is a separate
   * FrameLayout child found by id.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView blurredBackImageView;

  @NonNull
  public final ImageView imageCover;

  @NonNull
  public final LinearLayout mainSubscriptionGroupIds;

  @NonNull
  public final TextView mainSubscriptionTitle;

  @NonNull
  public final TextView mainSubscriptionPrice;

  @NonNull
  public final Button mainSubscriptionIncludedTitles;

  @NonNull
  public final Button mainSubscribeButton;

  @NonNull
  public final RecyclerView subscriptionRecycler;

  @NonNull
  public final RecyclerView marketingOfferRecycler;

  @NonNull
  public final LinearLayout offersLegalButtonGroup;

  @NonNull
  public final Button privacyButton;

  @NonNull
  public final Button termsButton;

  /**
   * Found by id under the root, so it is never the root itself, even though both are FrameLayouts.
   */
  @NonNull
  public final FrameLayout progressLayout;

  /**
   * Private, so instances come only from bind. Arguments follow field order. With four Button and
   * two RecyclerView parameters, swapping two arguments of the same type would compile but bind
   * the wrong views.
   */
  private FragmentOffersBinding(@NonNull FrameLayout rootView, @NonNull ImageView blurredBackImageView, @NonNull ImageView imageCover, @NonNull LinearLayout mainSubscriptionGroupIds, @NonNull TextView mainSubscriptionTitle, @NonNull TextView mainSubscriptionPrice, @NonNull Button mainSubscriptionIncludedTitles, @NonNull Button mainSubscribeButton, @NonNull RecyclerView subscriptionRecycler, @NonNull RecyclerView marketingOfferRecycler, @NonNull LinearLayout offersLegalButtonGroup, @NonNull Button privacyButton, @NonNull Button termsButton, @NonNull FrameLayout progressLayout) {
    this.rootView = rootView;
    this.blurredBackImageView = blurredBackImageView;
    this.imageCover = imageCover;
    this.mainSubscriptionGroupIds = mainSubscriptionGroupIds;
    this.mainSubscriptionTitle = mainSubscriptionTitle;
    this.mainSubscriptionPrice = mainSubscriptionPrice;
    this.mainSubscriptionIncludedTitles = mainSubscriptionIncludedTitles;
    this.mainSubscribeButton = mainSubscribeButton;
    this.subscriptionRecycler = subscriptionRecycler;
    this.marketingOfferRecycler = marketingOfferRecycler;
    this.offersLegalButtonGroup = offersLegalButtonGroup;
    this.privacyButton = privacyButton;
    this.termsButton = termsButton;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOffersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOffersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to the parent separately so that bind sees the inflated FrameLayout rather
    // than the parent. The parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_offers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOffersBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so a break leaves id pointing at the view that
    // failed.
    missingId: {
      id = R.id.blurred_back_image_view;
      ImageView blurredBackImageView = ViewBindings.findChildViewById(rootView, id);
      if (blurredBackImageView == null) {
        break missingId;
      }

      id = R.id.image_cover;
      ImageView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      id = R.id.main_subscription_group_ids;
      LinearLayout mainSubscriptionGroupIds = ViewBindings.findChildViewById(rootView, id);
      if (mainSubscriptionGroupIds == null) {
        break missingId;
      }

      id = R.id.main_subscription_title;
      TextView mainSubscriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainSubscriptionTitle == null) {
        break missingId;
      }

      id = R.id.main_subscription_price;
      TextView mainSubscriptionPrice = ViewBindings.findChildViewById(rootView, id);
      if (mainSubscriptionPrice == null) {
        break missingId;
      }

      id = R.id.main_subscription_included_titles;
      Button mainSubscriptionIncludedTitles = ViewBindings.findChildViewById(rootView, id);
      if (mainSubscriptionIncludedTitles == null) {
        break missingId;
      }

      id = R.id.main_subscribe_button;
      Button mainSubscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (mainSubscribeButton == null) {
        break missingId;
      }

      id = R.id.subscription_recycler;
      RecyclerView subscriptionRecycler = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionRecycler == null) {
        break missingId;
      }

      id = R.id.marketing_offer_recycler;
      RecyclerView marketingOfferRecycler = ViewBindings.findChildViewById(rootView, id);
      if (marketingOfferRecycler == null) {
        break missingId;
      }

      id = R.id.offers_legal_button_group;
      LinearLayout offersLegalButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (offersLegalButtonGroup == null) {
        break missingId;
      }

      id = R.id.privacy_button;
      Button privacyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyButton == null) {
        break missingId;
      }

      id = R.id.terms_button;
      Button termsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsButton == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException after all thirteen
      // lookups have succeeded.
      return new FragmentOffersBinding((FrameLayout) rootView, blurredBackImageView, imageCover, mainSubscriptionGroupIds, mainSubscriptionTitle, mainSubscriptionPrice, mainSubscriptionIncludedTitles, mainSubscribeButton, subscriptionRecycler, marketingOfferRecycler, offersLegalButtonGroup, privacyButton, termsButton, progressLayout);
    }
    // For example, if privacy_button is missing, the ten lookups before it succeed, id holds
    // R.id.privacy_button, the message ends with its resource name, and terms_button and
    // progress_layout are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
