/*
 * Shows an article's blocks in a RecyclerView, with one view holder per block kind.
 * getItemViewType turns each item's BlockType into its ordinal, and onCreateViewHolder maps that
 * number back through blockTypes to choose a layout and holder. onBindViewHolder then passes the
 * item to the holder's bind. List updates go through ListAdapter and BlockDiffCallback, which
 * compare items only with equals.
 */
package app.article.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.animation.inflate
import app.model.BindableModel
import app.ui.ModelViewHolder
import co.belrovel.onereader.R
import reader.viewholders.ArticleNativeHeaderImageViewHolder
import reader.viewholders.ArticleNativeParagraphViewHolder

class ArticleBlockAdapter : ListAdapter<ArticleBlockAdapter.BlockItem, ArticleBlockAdapter.BlockViewHolder>(BlockDiffCallback()) {

    companion object {
        /**
         * Cached enum values in ordinal order, used to turn the viewType from getItemViewType back
         * into a BlockType.
         */
        val blockTypes = BlockType.values()
    }

    //region BlockViewHolder
    abstract class BlockViewHolder(view: View): ModelViewHolder<BlockType, BlockItem>(view)

    /**
     * The text-size, line-spacing and nav-toggle settings are mutable and reach the holder only
     * when bind is called with this item.
     */
    abstract class BlockItem(
        type: BlockType,
        var textSizeMultiplier: Double? = null,
        var lineSpacingMultiplier: Double? = null,
        var onToggleNavListener: ((Boolean?) -> Unit)? = null
    ) : BindableModel<BlockType>(type)
    //endregion

    //region Adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockViewHolder {
        /**
         * An index outside 0..5 throws, so viewType must come from getItemViewType.
         */
        val type = blockTypes[viewType]

        /**
         * Only PARAGRAPH and HEADER_IMAGE_AFTER get their own holder. IMAGE (ordinal 0), for
         * example, reaches the else branch and is shown with the paragraph layout.
         */
        return when(type) {
            BlockType.PARAGRAPH ->
                ArticleNativeParagraphViewHolder(parent.inflate(R.layout.or_article_native_paragraph_holder))
            BlockType.HEADER_IMAGE_AFTER ->
                ArticleNativeHeaderImageViewHolder(parent.inflate(R.layout.or_article_native_header_image_after_holder))
            else ->
                ArticleNativeParagraphViewHolder(parent.inflate(R.layout.or_article_native_paragraph_holder))
        }
    }

    override fun onBindViewHolder(holder: BlockViewHolder, position: Int) {
        getItem(position).let { block ->
            holder.bind(block)
        }
    }
    //endregion

    //region DiffCallback
    class BlockDiffCallback : DiffUtil.ItemCallback<BlockItem>() {
        /**
         * When equals is false, DiffUtil treats the pair as a removal plus an insertion rather
         * than an in-place change.
         */
        override fun areItemsTheSame(oldItem: BlockItem, newItem: BlockItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: BlockItem, newItem: BlockItem): Boolean {
            return oldItem == newItem
        }
    }
    //endregion

    override fun getItemViewType(position: Int): Int = getItem(position).type.ordinal

    enum class BlockType {
        IMAGE,
        QUOTE_AUTHOR,
        INTRODUCTION,
        PARAGRAPH,
        PARAGRAPH_TITLE,
        HEADER_IMAGE_AFTER
    }
}
