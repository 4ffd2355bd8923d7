/*
 * Supplies a RecyclerView with page thumbnails, one page per row or, in double-page mode, the
 * first page alone, then pages in pairs, with a lone last page when the page count is even.
 * Because rows and page indices differ, indexOfPage, getItemCount, getItemViewType and
 * onBindViewHolder must all use the same mapping. The current page number lives here, and
 * setCurrentPage redraws the old and new rows so that already bound holders only change their
 * highlight. Recycling clears the bound flag so the next bind draws the page in full.
 */
package app.reader.pages

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.animation.PageDiffCallback
import app.pdf.PageRenderer
import app.reader.page.PageViewHolder
import app.reader.page.SinglePageViewHolder
import app.reader.page.TwoPageViewHolder
import co.belrovel.onereader.R
import co.belrovel.onereader.data.product.Page
import co.belrovel.onereader.data.product.PageDirection
import flatplan.scroll.FlatPlanPageClickListener
import model.PageType

class FlatPlanAdapter(
    private var doublePageDisplay: Boolean,
    private var assetsRepository: PageRenderer,
    private var flatPlanPageClickListener: FlatPlanPageClickListener? = null,
    private var pageDirection: PageDirection = PageDirection.LEFT_TO_RIGHT,
) : ListAdapter<Page, PageViewHolder>(PageDiffCallback()) {

    /**
     * Turns a page number (default: the current page) into a row position, and a number not in the
     * list maps to row 0. In double mode index 3 gives (3+1)/2 = 2 and index 4 gives 4/2 = 2,
     * which is the same spread.
     */
    fun indexOfPage(pageNumber: Int? = null): Int {
        val currentPageNumber = pageNumber ?: this.currentPage
        val index = currentList.indexOfFirst { item -> item.number == currentPageNumber }
            .takeIf { i -> i >= 0 } ?: 0
        return if (doublePageDisplay) (index + (index % 2)) / 2 else index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // The type comes from getItemViewType: SINGLE gets the single-page layout, and any other
        // value gets the two-page one.
        return if (viewType == PageType.SINGLE.ordinal) {
            val view = inflater.inflate(R.layout.flatplan_single_page_view_holder, parent, false)

            SinglePageViewHolder(view, assetsRepository)
        } else {
            val view = inflater.inflate(R.layout.flatplan_double_page_view_holder, parent, false)

            TwoPageViewHolder(view, assetsRepository)
        }
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        if (holder is SinglePageViewHolder) {
            // In double mode the last row is single only when the page count is even; with 4
            // pages, row 2 reads index (2-1)*2+1 = 3.
            val itemPosition = when {
                position == 0 -> 0
                doublePageDisplay && position == itemCount - 1 -> (position - 1) * 2 + 1
                else -> position
            }
            val item = getItem(itemPosition)

            // A bound holder only needs its highlight changed, which is the case reached through
            // the notifyItemChanged calls in setCurrentPage.
            if (holder.bound) {
                val selected = item.number == currentPage

                holder.updateSelection(selected)
            } else {
                val selected = item.number == currentPage

                holder.bindPage(
                    page = item,
                    isSelected = selected,
                    flatPlanPageClickListener = this.flatPlanPageClickListener
                )
            }
        } else if (holder is TwoPageViewHolder) {
            // Row p pairs indices 2p-1 and 2p, so row 1 shows indices 1 and 2.
            var leftItem = getItem((position - 1) * 2 + 1)
            var rightItem = getItem(position * 2)

            if (pageDirection == PageDirection.RIGHT_TO_LEFT) {
                // Swaps the two pages for right-to-left reading.
                leftItem = rightItem.also { rightItem = leftItem }
            }

            if (holder.bound) {
                val selected = leftItem.number == currentPage || rightItem.number == currentPage

                holder.updateSelection(selected)
            } else {
                val selected = leftItem.number == currentPage || rightItem.number == currentPage

                holder.bindSpread(
                    leftPage = leftItem,
                    rightPage = rightItem,
                    isSelected = selected,
                    flatPlanPageClickListener = this.flatPlanPageClickListener
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Must match getItemCount and the single-page mapping in onBindViewHolder.
        return if (
            !doublePageDisplay || position == 0 || (position == itemCount - 1 && super.getItemCount() % 2 == 0)
        ) {
            PageType.SINGLE.ordinal
        } else {
            PageType.DOUBLE.ordinal
        }
    }

    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        // With 5 pages this gives 5/2+1 = 3 rows: 0, 1-2 and 3-4.
        return if (doublePageDisplay && itemCount != 0) {
            super.getItemCount() / 2 + 1
        } else itemCount
    }

    /**
     * Starts at page 1; setCurrentPage ignores zero and negative values.
     */
    private var currentPage: Int = 1 // Store the current page number

    fun setCurrentPage(value: Int) {
        if (value > 0) {
            val oldValue = currentPage
            currentPage = value
            // The old number finds the row that loses the highlight, and that row is redrawn along
            // with the new one.
            val indexOfPrevious = indexOfPage(oldValue)
            if (indexOfPrevious >= 0) notifyItemChanged(indexOfPrevious)
            val indexOfNext = indexOfPage(value)
            if (indexOfNext >= 0) notifyItemChanged(indexOfNext)
        }
    }

    fun setPageDirection(pageDirection: PageDirection) {
        // The value is only stored, and rows pick it up when they are next bound.
        this.pageDirection = pageDirection
    }

    fun setFlatPlanPageClickListener(listener: FlatPlanPageClickListener?) {
        this.flatPlanPageClickListener = listener
    }

    override fun onViewRecycled(holder: PageViewHolder) {
        super.onViewRecycled(holder)
        // Resetting the flag makes a reused holder get a full bindPage or bindSpread instead of a
        // selection update.
        holder.cancelTasks()
        holder.bound = false
    }
}
