/*
 * Binds a layout with a LinearLayout root holding a Spinner, a RecyclerView and a TextView. bind
 * finds them in that order, and the first one missing aborts with an exception naming its id. All
 * fields are final, so a holder stays tied to the single tree it was built from; a new inflation
 * needs a new binding.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evdarix.mlks.R;

/**
 * Binding for fragment_library_page: its root and the views the code reads by id.
 */
public final class FragmentLibraryPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as Spinner. If the view carrying this id is another class, the typed assignment in bind
   * throws ClassCastException rather than reporting a missing id.
   */
  @NonNull
  public final Spinner fragmentLibraryPageFilterButton;

  @NonNull
  public final RecyclerView fragmentLibraryPageIssues;

  @NonNull
  public final TextView fragmentLibraryPageEmpty;

  private FragmentLibraryPageBinding(@NonNull LinearLayout rootView, @NonNull Spinner fragmentLibraryPageFilterButton, @NonNull RecyclerView fragmentLibraryPageIssues, @NonNull TextView fragmentLibraryPageEmpty) {
    this.rootView = rootView;
    this.fragmentLibraryPageFilterButton = fragmentLibraryPageFilterButton;
    this.fragmentLibraryPageIssues = fragmentLibraryPageIssues;
    this.fragmentLibraryPageEmpty = fragmentLibraryPageEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always receives the layout's own root. The parent is
    // needed only to supply layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_library_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_library_page_filter_button;
      Spinner fragmentLibraryPageFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLibraryPageFilterButton == null) {
        break missingId;
      }

      id = R.id.fragment_library_page_issues;
      RecyclerView fragmentLibraryPageIssues = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLibraryPageIssues == null) {
        break missingId;
      }

      id = R.id.fragment_library_page_empty;
      TextView fragmentLibraryPageEmpty = ViewBindings.findChildViewById(rootView, id);
      // This is the last lookup, so it is reached only after the spinner and the recycler view
      // have both been found.
      if (fragmentLibraryPageEmpty == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new FragmentLibraryPageBinding((LinearLayout) rootView, fragmentLibraryPageFilterButton, fragmentLibraryPageIssues, fragmentLibraryPageEmpty);
    }
    // With fragment_library_page_issues absent, for example, the spinner lookup succeeds, id holds
    // the issues id, and the empty text view is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
