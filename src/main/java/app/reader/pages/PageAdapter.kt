/*
 * Feeds the reading pager with pages, one per position or, in double-page mode, a single first
 * page, then pairs, with a lone last page when the page count is even. Every position uses the
 * same holder type, which receives a list of one or two pages. The first position also gets the
 * shared-element bitmap given at construction.
 */
package app.reader.pages

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.animation.PageItemDiffCallback
import app.pdf.PageRenderer
import app.reader.page.PageViewHolder2
import co.belrovel.onereader.R
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.product.PageDirection
import model.PageItem

class PageAdapter(
    private var doublePageDisplay: Boolean,
    private var assetsRepository: PageRenderer,
    private val sharedElementBitmap: Bitmap?,
    private var pageDirection: PageDirection = PageDirection.LEFT_TO_RIGHT,
    private val onViewClickListener: () -> Unit,
    private val onEnrichmentClicked: (Box) -> Unit,
) : ListAdapter<PageItem, PageViewHolder2>(PageItemDiffCallback()) {

    private var enrichmentVisible: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder2 {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.page_view_holder, parent, false)

        // enrichmentVisible is read only here, so a call to setEnrichmentVisible reaches only
        // holders created after it.
        return PageViewHolder2(view, onViewClickListener, onEnrichmentClicked, enrichmentVisible, assetsRepository)
    }

    fun setPageDirection(pageDirection: PageDirection) {
        this.pageDirection = pageDirection
    }

    override fun onBindViewHolder(holder: PageViewHolder2, position: Int) {
        when {
            // This case is handled apart because toPagePosition(0) in double mode would give -1.
            position == 0 -> {
                val item = getItem(position)
                holder.bindPages(listOf(item.page()))

                // The first page also shows the shared element bitmap
                holder.showBitmap(sharedElementBitmap)
            }

            // With 4 pages in double mode, position 2 is the last and 4 is even, so page index 3
            // is shown alone.
            !doublePageDisplay || (position == itemCount - 1 && getPageCount() % 2 == 0) -> {
                val itemPosition = toPagePosition(position)
                val item = getItem(itemPosition)

                holder.bindPages(listOf(item.page()))
            }

            else -> {
                val itemPosition = toPagePosition(position)
                val leftItem = getItem(itemPosition)
                val rightItem = getItem(itemPosition + 1)

                // Reversing before the map puts the later page on the left for right-to-left
                // reading.
                val (leftPage, rightPage) = listOf(
                    leftItem, rightItem
                ).let { items ->
                    if (pageDirection == PageDirection.RIGHT_TO_LEFT) items.reversed() else items
                }.map(PageItem::page)

                holder.bindPages(listOf(leftPage, rightPage))
            }
        }
    }

    fun setDoublePageDisplay(doublePageDisplay: Boolean) {
        this.doublePageDisplay = doublePageDisplay
    }

    fun getPageCount(): Int {
        return super.getItemCount()
    }

    fun toPagePosition(position: Int): Int {
        // Position 2 in double mode starts at page index (2-1)*2+1 = 3.
        return if (doublePageDisplay) (position - 1) * 2 + 1 else position
    }

    fun setEnrichmentVisible(enrichmentVisible: Boolean) {
        this.enrichmentVisible = enrichmentVisible
    }

    override fun getItemCount(): Int {
        return if (doublePageDisplay) {
            // An empty list stays at 0 instead of 0/2+1 = 1.
            if (super.getItemCount() == 0) 0 else super.getItemCount() / 2 + 1
        } else super.getItemCount()
    }
}
