/*
 * Binds a section row: bindData passes a SectionItem's isAnimated flag to the section view and
 * logs any other model type. refresh tints the separator and the placeholder line and image views
 * for the display mode.
 */
package app.ui.summary

import android.util.Log
import android.view.View
import app.binding.ItemThemedBinding
import app.reader.util.getLoadingColor
import app.reader.util.getSummarySeparator
import app.ui.article.ArticleAdapter
import app.ui.article.model.SectionItem
import reader.viewholders.ArticlesPageNativeViewHolder

class ThemedViewHolder(view: View) : ArticleAdapter.ArticleViewHolder(view) {

    private val binding = ItemThemedBinding.bind(view)

    override fun bindData(model: ArticleAdapter.ArticleItem) {
        (model as? SectionItem)?.let {
            binding.sectionView.bind(it.isAnimated)
        } ?: Log.e(ArticlesPageNativeViewHolder.TAG, "onModelBound: model wrong type $model")
    }

    override fun refresh(model: ArticleAdapter.ArticleItem) {
        val context = itemView.context
        val mode = model.displayMode

        binding.separator.setBackgroundColor(mode.getSummarySeparator(context))
        val loadingColor = mode.getLoadingColor(context)

        // All four placeholder shapes share one loading colour taken from the display mode.
        with(binding){
            textViewLine.backgroundTintList = loadingColor
            imageViewLine1.backgroundTintList = loadingColor
            imageViewLine2.backgroundTintList = loadingColor
            imageView.backgroundTintList = loadingColor
        }
    }
}
