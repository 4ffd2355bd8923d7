/*
 * Settles page holders once a fling ends. When scrolling starts settling, it snapshots the holders
 * at the visible adapter positions. When it becomes idle, the holder at the first visible position
 * is recycled, every other captured page holder releases its pages, and the snapshot is cleared.
 * Other scroll states do not touch the snapshot, so an idle that follows no settle acts only on
 * what is already stored.
 */
package flatplan.scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.reader.page.PageViewHolder2

class PageScrollListener(
    private val recyclerView: RecyclerView,
    private val layoutManager: LinearLayoutManager,
    private var visibleViewHolders: List<RecyclerView.ViewHolder> = emptyList()
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int
    ) {
        super.onScrollStateChanged(recyclerView, newState)

        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> { settleVisibleHolders() }

            RecyclerView.SCROLL_STATE_SETTLING -> { captureVisibleHolders() }
        }
    }

    private fun settleVisibleHolders() {
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        // May be null. Then every captured PageViewHolder2 releases its pages.
        val visibleHolder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItem)

        // Holders that are not PageViewHolder2 are skipped.
        visibleViewHolders
            .mapNotNull { it as? PageViewHolder2 }
            .forEach { holder ->
                if (holder == visibleHolder) {
                    // Only the holder still at the first visible position after the scroll is
                    // recycled; the captured ones that are no longer first release their pages.
                    holder.recycle()
                } else {
                    holder.releasePages()
                }
            }

        // Cleared so that the next idle acts only on holders captured during a new settle.
        visibleViewHolders = emptyList()
    }

    private fun captureVisibleHolders() {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()

        // When nothing is visible both ends are NO_POSITION (-1), the lookup finds nothing and the
        // list ends up empty; positions with no attached holder are dropped.
        visibleViewHolders = (first..last).mapNotNull { position ->
            recyclerView.findViewHolderForAdapterPosition(position)
        }
    }
}
