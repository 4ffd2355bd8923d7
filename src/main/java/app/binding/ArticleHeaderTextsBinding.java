/*
 * Holds the article header's text views, its time icon and a ConstraintLayout Group tied to time
 * and author. inflate puts the layout's views straight into a parent given by the caller and then
 * calls bind on that parent, so the parent becomes this binding's root. bind can also be called
 * alone on any ViewGroup that already contains these children. Each of the seven lookups must
 * succeed, or the call throws naming the first id that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;

public final class ArticleHeaderTextsBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView articleHeaderRubric;

  @NonNull
  public final TextView articleHeaderSubtitle;

  @NonNull
  public final TextView articleHeaderSurtitle;

  /**
   * A ConstraintLayout Group: changing its visibility changes the visibility of every view it
   * references in the layout.
   */
  @NonNull
  public final Group timeAndAuthorGroup;

  @NonNull
  public final TextView timeAndAuthorText;

  @NonNull
  public final ImageView timeIcon;

  @NonNull
  public final TextView articleHeaderTitle;

  public ArticleHeaderTextsBinding(@NonNull View rootView,
      @NonNull TextView articleHeaderRubric, @NonNull TextView articleHeaderSubtitle,
      @NonNull TextView articleHeaderSurtitle, @NonNull Group timeAndAuthorGroup,
      @NonNull TextView timeAndAuthorText, @NonNull ImageView timeIcon,
      @NonNull TextView articleHeaderTitle) {
    this.rootView = rootView;
    this.articleHeaderRubric = articleHeaderRubric;
    this.articleHeaderSubtitle = articleHeaderSubtitle;
    this.articleHeaderSurtitle = articleHeaderSurtitle;
    this.timeAndAuthorGroup = timeAndAuthorGroup;
    this.timeAndAuthorText = timeAndAuthorText;
    this.timeIcon = timeIcon;
    this.articleHeaderTitle = articleHeaderTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no attachToParent choice here. The two-argument inflate always attaches the new views
   * to parent, and bind then searches parent, so getRoot returns parent rather than a freshly
   * inflated view.
   */
  @NonNull
  public static ArticleHeaderTextsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected before inflating, because the views need a container to go into
    // and bind needs one to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.or_article_header_texts_view, parent);
    return bind(parent);
  }

  @NonNull
  public static ArticleHeaderTextsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run in a fixed order and the first missing one wins. For example, if both the
    // subtitle and the title are absent, the message names only article_header_subtitle, in
    // getResourceName's package:id/article_header_subtitle form.
    missingId: {
      id = R.id.article_header_rubric;
      TextView articleHeaderRubric = ViewBindings.findChildViewById(rootView, id);
      if (articleHeaderRubric == null) {
        break missingId;
      }

      id = R.id.article_header_subtitle;
      TextView articleHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (articleHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.article_header_surtitle;
      TextView articleHeaderSurtitle = ViewBindings.findChildViewById(rootView, id);
      if (articleHeaderSurtitle == null) {
        break missingId;
      }

      id = R.id.article_header_time_and_author_group;
      Group timeAndAuthorGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeAndAuthorGroup == null) {
        break missingId;
      }

      id = R.id.article_header_time_and_author_text;
      TextView timeAndAuthorText = ViewBindings.findChildViewById(rootView, id);
      if (timeAndAuthorText == null) {
        break missingId;
      }

      id = R.id.article_header_time_icon;
      ImageView timeIcon = ViewBindings.findChildViewById(rootView, id);
      if (timeIcon == null) {
        break missingId;
      }

      id = R.id.article_header_title;
      TextView articleHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleHeaderTitle == null) {
        break missingId;
      }

      // rootView is passed as a plain View with no cast, so any ViewGroup holding all seven
      // children is accepted as the root.
      return new ArticleHeaderTextsBinding(rootView, articleHeaderRubric, articleHeaderSubtitle,
          articleHeaderSurtitle, timeAndAuthorGroup, timeAndAuthorText, timeIcon,
          articleHeaderTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
