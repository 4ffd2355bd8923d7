/*
 * Displays article rows in a RecyclerView using one of three layouts, chosen from each item's
 * ArticleType, and updates the list through ListAdapter's DiffUtil diffing. View types are the
 * enum ordinals, which onCreateViewHolder turns back into types through the cached array. Binding
 * first sets each item's separator flag from the type of the row after it, then passes the item to
 * the holder. Holders have recycle() called on them as RecyclerView recycles them.
 */
package app.ui.article

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.model.BindableModel
import app.ui.ModelViewHolder
import app.ui.summary.ArticleSummaryViewHolder
import app.ui.summary.ThemedViewHolder
import co.belrovel.onereader.R

class ArticleAdapter : ListAdapter<ArticleAdapter.ArticleItem, ArticleAdapter.ArticleViewHolder>(ArticleDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        // ARTICLE falls to the else branch and gets the standard article layout.
        return when (types[viewType]) {
            ArticleType.ARTICLE_LOADING -> ThemedViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.or_summary_loading, parent, false)
            )
            ArticleType.ARTICLE_BIG_IMAGE -> ArticleSummaryViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.or_summary_big_article_item_view, parent, false)
            )
            else -> ArticleSummaryViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.or_summary_article_item_view, parent, false)
            )
        }
    }

    override fun onViewRecycled(holder: ArticleViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    /**
     * Short-circuit || means position + 1 is only looked up when position is not the last. With 3
     * items, position 2 gets a separator without reading index 3.
     */
    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        // The last item and items followed by a plain article show a separator.
        getItem(position).setSeparator(position == itemCount - 1 ||
            getItemViewType(position + 1) == ArticleType.ARTICLE.ordinal)

        holder.bind(getItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    class ArticleDiffCallback : DiffUtil.ItemCallback<ArticleItem>() {

        override fun areItemsTheSame(oldItem: ArticleItem, newItem: ArticleItem): Boolean {
            // Identity is by type alone, so any two items of the same type count as the same row,
            // and areContentsTheSame alone decides whether that row is rebound.
            return oldItem.type == newItem.type
        }

        override fun areContentsTheSame(oldItem: ArticleItem, newItem: ArticleItem): Boolean {
            return when {
                // Only these five fields are compared. Any other pairing, such as mixed
                // subclasses, is always reported as changed.
                oldItem is app.ui.article.model.ArticleItem && newItem is app.ui.article.model.ArticleItem -> {
                    oldItem.isBookmarked == newItem.isBookmarked
                        && oldItem.title == newItem.title
                        && oldItem.subtitle == newItem.subtitle
                        && oldItem.rubric == newItem.rubric
                        && oldItem.readingTime == newItem.readingTime
                }
                // Loading rows compare by their animation alone.
                oldItem is app.ui.article.model.SectionItem && newItem is app.ui.article.model.SectionItem -> {
                    oldItem.isAnimated == newItem.isAnimated
                }
                else -> false
            }
        }
    }

    enum class ArticleType {
        ARTICLE_LOADING,
        ARTICLE_BIG_IMAGE,
        ARTICLE
    }

    abstract class ArticleViewHolder(view: View) : ModelViewHolder<ArticleType, ArticleItem>(view)

    /**
     * The separator flag is mutable and reset on every bind, so it reflects the neighbouring row
     * at the last bind, not anything the diff compared.
     */
    abstract class ArticleItem(type: ArticleType,
                               private var hasSeparator: Boolean = true) : BindableModel<ArticleType>(type) {

        fun isSeparator() = hasSeparator
        fun setSeparator(separator: Boolean) { hasSeparator = separator }
    }

    companion object {
        /**
         * values() allocates a new array on each call, so the array is built once and shared.
         */
        val types = ArticleType.values()
    }
}
