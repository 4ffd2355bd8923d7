/*
 * Shows a text block as a paragraph. bindData sets the text once, then calls refresh, which
 * applies the reading settings carried on the item: line spacing, text size, the listener for
 * hiding the navigation, and the text color for the display mode. Items that are not TextItem are
 * logged and skipped.
 */
package reader.viewholders

import android.util.Log
import android.view.View
import app.article.adapters.ArticleBlockAdapter
import app.binding.ArticleNativeParagraphBinding
import app.reader.util.applyParagraphTextColor
import app.article.model.TextItem

class ArticleNativeParagraphViewHolder(view: View) :
    ArticleBlockAdapter.BlockViewHolder(view) {

    private val binding = ArticleNativeParagraphBinding.bind(view)

    override fun bindData(model: ArticleBlockAdapter.BlockItem) {
        if (model !is TextItem) {
            Log.e(TAG, "onModelBound: model wrong type $model")
            return
        }

        binding.articleNativeParagraphText
            .setText(model.text)
        refresh(model)
    }

    override fun refresh(model: ArticleBlockAdapter.BlockItem) {
        if (model !is TextItem) {
            Log.e(TAG, "onModelUpdated: model wrong type $model")
            return
        }

        binding.articleNativeParagraphText
            .apply {
                // Each setting is applied only when the item carries a value, so a null multiplier
                // or listener leaves whatever the view kept from its previous item.
                model.lineSpacingMultiplier?.let(::setLineSpacingMuliplier)

                model.textSizeMultiplier?.let(::setTextSizeMultiplier)

                model.onToggleNavListener?.let(::setOnShouldHideNavListener)
            }

        // Color is reapplied on every refresh, so a display-mode change also reaches paragraphs
        // that are already bound.
        binding.applyParagraphTextColor(model.displayMode)
    }

    companion object {
        private val TAG = ArticleNativeParagraphViewHolder::class.java.simpleName
    }
}
