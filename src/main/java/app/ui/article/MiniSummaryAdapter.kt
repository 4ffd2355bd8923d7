/*
 * Displays a short list of articles in which null entries stand for loading placeholders.
 * getItemViewType picks loading, last or normal from nullness and position, and onCreateViewHolder
 * inflates the matching layout. Only non-null items are bound, each receiving the renderer,
 * face-crop flag and click callback. Because the last-row layout depends on position,
 * onCurrentListChanged rebinds the former last row once items are appended after it.
 */
package app.ui.article

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.animation.MiniSummaryDiffCallback
import app.pdf.PageRenderer
import app.ui.summary.ArticleViewHolder
import co.belrovel.onereader.R
import co.belrovel.onereader.data.article.IArticle

class MiniSummaryAdapter(
    private val assetsRepository: PageRenderer,
    private val faceCropEnabled: Boolean,
    private val articleClickListener: ((IArticle) -> Unit)
) : ListAdapter<IArticle?, ArticleViewHolder>(MiniSummaryDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        val itemLayout = when (viewType) {
            MiniViewType.LOADING.ordinal -> R.layout.or_mini_summary_loading
            MiniViewType.LAST.ordinal -> R.layout.mini_summary_last_item_view
            else -> R.layout.mini_summary_item_view
        }

        val itemView = LayoutInflater.from(parent.context)
            .inflate(itemLayout, parent, false)
        return ArticleViewHolder(itemView)
    }

    override fun onViewRecycled(holder: ArticleViewHolder) {
        super.onViewRecycled(holder)
        // Each holder's image task is cancelled when its view is recycled.
        holder.cancelImageTask()
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        val article = getItem(position)

        // Null items are loading rows and get no binding.
        if (article != null) {
            holder.bind(article, assetsRepository, faceCropEnabled, articleClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {

        // A null is LOADING even at the end of the list; LAST applies only to a non-null article
        // in the final position.
        val result = if (getItem(position) == null) {
            MiniViewType.LOADING.ordinal
        } else if (position == itemCount - 1) {
            MiniViewType.LAST.ordinal
        } else {
            MiniViewType.NORMAL.ordinal
        }

        return result
    }

    /**
     * Items added after the last article turn its row from LAST to NORMAL, a change that the diff
     * does not report, so that row is bound again.
     */
    override fun onCurrentListChanged(previousList: MutableList<IArticle?>, currentList: MutableList<IArticle?>) {
        // An empty previous list returns at once. Previous [a, b] and current [a, b, c] give
        // formerLast 1, which lies in 0 until 2, so row 1 is rebound. If b is now last or gone
        // (index -1), nothing is notified.
        val formerLast = currentList.indexOf(previousList.lastOrNull() ?: return)
        if (formerLast in 0 until currentList.size - 1) notifyItemChanged(formerLast)
    }

    companion object {
        enum class MiniViewType {
            LOADING,
            NORMAL,
            LAST
        }
    }
}
