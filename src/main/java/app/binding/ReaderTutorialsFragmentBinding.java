/*
 * Binds the tutorial overlay: a ConstraintLayout root with a close button, a skip text, a CardView
 * and the tutorial RecyclerView. inflate creates the layout without attaching it unless asked,
 * then passes the new root to bind. bind finds the four children in order. A missing id fails with
 * a NullPointerException, and a root that is not a ConstraintLayout fails with a
 * ClassCastException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class ReaderTutorialsFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * ZoomableImageViewBinding also uses the close_button id. Each binding searches only inside its
   * own root, so the shared name does not mix them up.
   */
  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final CardView recyclerCardView;

  /**
   * The view with id skip_button must be a TextView or a subclass of it, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final TextView skipButton;

  @NonNull
  public final RecyclerView tutorialRecycler;

  public ReaderTutorialsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeButton, @NonNull CardView recyclerCardView,
      @NonNull TextView skipButton, @NonNull RecyclerView tutorialRecycler) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.recyclerCardView = recyclerCardView;
    this.skipButton = skipButton;
    this.tutorialRecycler = tutorialRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderTutorialsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Nothing is attached here, so bind always receives the new layout root. attachToParent then
    // adds it through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.reader_tutorials_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderTutorialsFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // For example, if close_button and tutorial_recycler are both absent, only close_button is
    // reported. The first failing lookup breaks out and leaves id set to it.
    missingId: {
      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.recycler_card_view;
      CardView recyclerCardView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCardView == null) {
        break missingId;
      }

      id = R.id.skip_button;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.tutorial_recycler;
      RecyclerView tutorialRecycler = ViewBindings.findChildViewById(rootView, id);
      if (tutorialRecycler == null) {
        break missingId;
      }

      return new ReaderTutorialsFragmentBinding((ConstraintLayout) rootView, closeButton,
          recyclerCardView, skipButton, tutorialRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
