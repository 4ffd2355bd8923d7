/*
 * Shows a page in a web view. bindData only loads the item's URL, and refresh pushes the
 * navigation listener, line spacing, text size and display mode onto the view. Unlike the native
 * holders, bindData does not call refresh, so these settings reach the view only when refresh is
 * called on its own. Items that are not WebItem are logged and skipped.
 */
package reader.viewholders

import android.util.Log
import android.view.View
import app.article.adapters.ArticlePageAdapter
import app.binding.ArticleWebViewBinding
import app.article.model.WebItem

class ArticlesPageWebViewHolder(view: View) :
    ArticlePageAdapter.PageViewHolder(view) {

    private val binding = ArticleWebViewBinding.bind(view)

    override fun bindData(model: ArticlePageAdapter.PageItem) {
        if (model !is WebItem) {
            Log.e(TAG, "onModelBound: model wrong type $model")
            return
        }

        binding.webView.loadUrl(model.url)
    }

    override fun refresh(model: ArticlePageAdapter.PageItem) {
        if (model !is WebItem) {
            Log.e(TAG, "onModelUpdated: model wrong type $model")
            return
        }

        binding.webView.apply {
            // Null values are skipped, so the view keeps its previous listener or multipliers,
            // while the display mode is set on every refresh.
            model.onToggleNavListener?.let(::setShouldHideNavListener)

            model.lineSpacingMultiplier?.let(::setLineSpacingMuliplier)

            model.textSizeMultiplier?.let(::setTextSizeMultiplier)

            setDisplayMode(model.displayMode)
        }
    }

    companion object {
        private val TAG = ArticlesPageWebViewHolder::class.java.simpleName
    }
}
