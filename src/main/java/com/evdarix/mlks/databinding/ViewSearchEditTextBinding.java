/*
 * Binds a search field made of an EditText and a clear ImageButton whose views are inflated
 * straight into a caller-supplied parent. inflate attaches the layout content to the parent and
 * then binds the parent, so getRoot returns that parent. bind finds the text field first and the
 * clear button second, throwing with the first missing view's resource name.
 */
package com.evdarix.mlks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdarix.mlks.R;

public final class ViewSearchEditTextBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final EditText editTextSearch;

  @NonNull
  public final ImageButton imageButtonClear;

  public ViewSearchEditTextBinding(@NonNull View rootView, @NonNull EditText editTextSearch,
      @NonNull ImageButton imageButtonClear) {
    this.rootView = rootView;
    this.editTextSearch = editTextSearch;
    this.imageButtonClear = imageButtonClear;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSearchEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Because the content is added inside parent, the lookups in bind run against parent's
    // descendants.
    inflater.inflate(R.layout.view_search_edit_text, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSearchEditTextBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to the failing view's id, which getResourceName
    // turns into a readable name for the exception.
    missingId: {
      id = R.id.editTextSearch;
      EditText editTextSearch = ViewBindings.findChildViewById(rootView, id);
      if (editTextSearch == null) {
        break missingId;
      }

      id = R.id.imageButtonClear;
      ImageButton imageButtonClear = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonClear == null) {
        break missingId;
      }

      return new ViewSearchEditTextBinding(rootView, editTextSearch, imageButtonClear);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
