/*
 * Binds a layout whose root view is itself the included-titles RecyclerView. bind does no id
 * lookups: it casts the given view and stores it as both the root and includedTitlesRecycler, so
 * it never throws the missing-view exception. A root of another class fails with
 * ClassCastException instead.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;

/**
 * Binding for fragment_offers_included_offers: its root and the views the code reads by id.
 */
public final class FragmentOffersIncludedOffersBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * This is the same object as rootView, and bind assigns it from the root rather than by id.
   */
  @NonNull
  public final RecyclerView includedTitlesRecycler;

  private FragmentOffersIncludedOffersBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView includedTitlesRecycler) {
    this.rootView = rootView;
    this.includedTitlesRecycler = includedTitlesRecycler;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOffersIncludedOffersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOffersIncludedOffersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching separately keeps the inflated RecyclerView, not the parent, as the view that bind
    // casts. A parent of null works only when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_offers_included_offers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOffersIncludedOffersBinding bind(@NonNull View rootView) {
    // Both casts apply to the same view, so either both succeed or a ClassCastException is thrown
    // before the constructor runs.
    return new FragmentOffersIncludedOffersBinding((RecyclerView) rootView, (RecyclerView) rootView);
  }
}
