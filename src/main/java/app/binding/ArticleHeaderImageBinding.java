/*
 * Wraps a header layout whose root is a ConstraintLayout and exposes the one
 * ArticleHeaderTextsView inside it. bind is the only factory. It looks that child up by id and
 * either builds the holder or throws a NullPointerException naming the id it could not find.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;
import co.belrovel.onereader.feature.article.view.ArticleHeaderTextsView;

public final class ArticleHeaderImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ArticleHeaderTextsView articleHeaderImageBehindTexts;

  public ArticleHeaderImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ArticleHeaderTextsView articleHeaderImageBehindTexts) {
    this.rootView = rootView;
    this.articleHeaderImageBehindTexts = articleHeaderImageBehindTexts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleHeaderImageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A failed lookup breaks out of this labelled block, so the lines after the block run only on
    // failure. The return inside the block is the only way to succeed.
    missingId: {
      id = R.id.article_header_image_behind_texts;
      ArticleHeaderTextsView articleHeaderImageBehindTexts = ViewBindings.findChildViewById(rootView, id);
      if (articleHeaderImageBehindTexts == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is any other view type, but only after the
      // child was found.
      return new ArticleHeaderImageBinding((ConstraintLayout) rootView,
          articleHeaderImageBehindTexts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
