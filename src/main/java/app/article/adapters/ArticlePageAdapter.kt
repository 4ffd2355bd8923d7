/*
 * Shows article pages in a RecyclerView as either a native or a web holder. getItemViewType uses
 * the PageType ordinal, which onCreateViewHolder maps back through blockTypes to choose the
 * layout. ListAdapter, with PageDiffCallback comparing pages only through equals, computes the
 * list updates.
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
import reader.viewholders.ArticlesPageNativeViewHolder
import reader.viewholders.ArticlesPageWebViewHolder

class ArticlePageAdapter : ListAdapter<ArticlePageAdapter.PageItem, ArticlePageAdapter.PageViewHolder>(PageDiffCallback()) {

    companion object {
        /**
         * Despite its name, this holds PageType values in ordinal order, so NATIVE is 0 and WEB is
         * 1.
         */
        val blockTypes = PageType.values()
    }

    //region PageViewHolder
    abstract class PageViewHolder(view: View) : ModelViewHolder<PageType, PageItem>(view)

    abstract class PageItem(
        type: PageType,
        var textSizeMultiplier: Double? = null,
        var lineSpacingMultiplier: Double? = null,
        var onToggleNavListener: ((Boolean?) -> Unit)? = null
    ) : BindableModel<PageType>(type)
    //endregion

    //region Adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        /**
         * The viewType is the ordinal from getItemViewType, so any other number is out of bounds.
         */
        val type = blockTypes[viewType]

        /**
         * This when has no else branch, so a new PageType value will not compile until it has a
         * holder here.
         */
        return when(type) {
            PageType.NATIVE ->
                ArticlesPageNativeViewHolder(parent.inflate(R.layout.or_articles_page_native_holder))
            PageType.WEB ->
                ArticlesPageWebViewHolder(parent.inflate(R.layout.or_articles_page_webview_holder))
        }
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        getItem(position).let { page ->
            holder.bind(page)
        }
    }
    //endregion

    //region DiffCallback
    class PageDiffCallback : DiffUtil.ItemCallback<PageItem>() {
        override fun areItemsTheSame(oldItem: PageItem, newItem: PageItem): Boolean {
            // Identity and content use the same equals check, so a page that differs is replaced
            // rather than rebound.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: PageItem, newItem: PageItem): Boolean {
            return oldItem == newItem
        }
    }
    //endregion

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    enum class PageType {
        NATIVE, WEB
    }

}
