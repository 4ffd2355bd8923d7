/*
 * Binds the popin layout, a card with an illustration, a title, a message and two MaterialButtons,
 * by inflating it directly into the caller's container. As with the fallback view, the container
 * is used as the root, so getRoot returns the parent passed to inflate. bind checks six ids in a
 * fixed order and throws on the first one absent. A bind call on any view holding those six
 * children also works, without inflating.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

import com.google.android.material.button.MaterialButton;

public final class PopinViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final CardView popinCard;

  @NonNull
  public final ImageView popinIllustration;

  @NonNull
  public final MaterialButton popinMainButton;

  @NonNull
  public final TextView popinMessage;

  @NonNull
  public final MaterialButton popinSecondaryButton;

  @NonNull
  public final TextView popinTitle;

  public PopinViewBinding(@NonNull View rootView, @NonNull CardView popinCard,
      @NonNull ImageView popinIllustration, @NonNull MaterialButton popinMainButton,
      @NonNull TextView popinMessage, @NonNull MaterialButton popinSecondaryButton,
      @NonNull TextView popinTitle) {
    this.rootView = rootView;
    this.popinCard = popinCard;
    this.popinIllustration = popinIllustration;
    this.popinMainButton = popinMainButton;
    this.popinMessage = popinMessage;
    this.popinSecondaryButton = popinSecondaryButton;
    this.popinTitle = popinTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PopinViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the next call adds views into parent; a null parent is reported
    // as "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, inflate adds the layout's views to parent. bind is
    // then run on parent, so the card and buttons are found as parent's descendants.
    inflater.inflate(R.layout.or_popin_view, parent);
    return bind(parent);
  }

  @NonNull
  public static PopinViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is card, illustration, main button, message, secondary button, title. When more
    // than one is missing, the message names the earliest one in that order.
    missingId: {
      id = R.id.popin_card;
      CardView popinCard = ViewBindings.findChildViewById(rootView, id);
      if (popinCard == null) {
        break missingId;
      }

      id = R.id.popin_illustration;
      ImageView popinIllustration = ViewBindings.findChildViewById(rootView, id);
      if (popinIllustration == null) {
        break missingId;
      }

      id = R.id.popin_main_button;
      MaterialButton popinMainButton = ViewBindings.findChildViewById(rootView, id);
      if (popinMainButton == null) {
        break missingId;
      }

      id = R.id.popin_message;
      TextView popinMessage = ViewBindings.findChildViewById(rootView, id);
      if (popinMessage == null) {
        break missingId;
      }

      id = R.id.popin_secondary_button;
      MaterialButton popinSecondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (popinSecondaryButton == null) {
        break missingId;
      }

      id = R.id.popin_title;
      TextView popinTitle = ViewBindings.findChildViewById(rootView, id);
      if (popinTitle == null) {
        break missingId;
      }

      // All six views were found, so every final field is non-null when this returns.
      return new PopinViewBinding(rootView, popinCard, popinIllustration, popinMainButton,
          popinMessage, popinSecondaryButton, popinTitle);
    }
    // id still holds the failed lookup; getResourceName converts it into a readable resource name
    // for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
