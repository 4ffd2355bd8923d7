/*
 * Wraps a layout whose only view is its root, an OrWebView, so root and webView hold the same
 * object and bind looks up no children.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import co.belrovel.onereader.feature.base.view.OrWebView;

public final class ArticleWebViewBinding implements ViewBinding {

    @NonNull
    public final OrWebView root;

    @NonNull
    public final OrWebView webView;

    public ArticleWebViewBinding(@NonNull final OrWebView root,
                                 @NonNull final OrWebView webView) {
        this.root = root;
        this.webView = webView;
    }

    @NonNull
    @Override
    public OrWebView getRoot() {
        return root;
    }

    @NonNull
    public static ArticleWebViewBinding bind(@NonNull final View view) {
        // A null view fails here with the message rootView. A non-null view that is not an
        // OrWebView fails at the cast below with ClassCastException.
        if (view == null) {
            throw new NullPointerException("rootView");
        }

        OrWebView webView = (OrWebView) view;
        return new ArticleWebViewBinding(
            webView,
            webView
        );
    }
}
