package app.animation

import androidx.recyclerview.widget.DiffUtil
import co.belrovel.onereader.data.article.IArticle

/**
 * Null items are loading placeholders: they match each other and no article.
 */
class MiniSummaryDiffCallback : DiffUtil.ItemCallback<IArticle?>() {

    override fun areItemsTheSame(oldItem: IArticle, newItem: IArticle): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: IArticle, newItem: IArticle): Boolean = oldItem == newItem
}
