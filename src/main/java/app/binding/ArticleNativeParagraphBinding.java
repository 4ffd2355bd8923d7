/*
 * Holds typed references to a paragraph layout made of a ConstraintLayout root and one OrTextView
 * child. The static bind finds that child by id under the given root and builds the holder, or
 * throws an exception that names the id it could not find.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrovel.onereader.R;
import co.belrovel.onereader.feature.base.view.OrTextView;

public final class ArticleNativeParagraphBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final OrTextView articleNativeParagraphText;

    public ArticleNativeParagraphBinding(@NonNull final ConstraintLayout root,
                                         @NonNull final OrTextView articleNativeParagraphText) {
        this.root = root;
        this.articleNativeParagraphText = articleNativeParagraphText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ArticleNativeParagraphBinding bind(@NonNull final View view) {
        int id;
        // Any failed lookup breaks out of this labeled block and skips the return, with id still
        // holding the failed lookup. For example, a root without article_native_paragraph_text
        // raises an exception naming that resource.
        missingId: {
            id = R.id.article_native_paragraph_text;
            final OrTextView articleNativeParagraphText = ViewBindings.findChildViewById(view, id);
            if (articleNativeParagraphText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, so a root of another type throws
            // ClassCastException here.
            return new ArticleNativeParagraphBinding(
                (ConstraintLayout) view,
                articleNativeParagraphText
            );
        }
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
