/*
 * Extends LinearLayoutManager's prefetch so that, while the list scrolls towards the end, extra
 * items beyond the next one are also registered for prefetch. The orientation helper is built once
 * at construction from the initial orientation. It measures how far the last child extends past
 * the end padding, and that distance is passed as each extra position's prefetch distance.
 */
package co.belrovel.onereader.feature.base.view.layout

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/** Preloads given [prefetchCount] items ahead when scrolling towards the end */
class PreloadLinearLayoutManager(
    context: Context?,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Number of extra positions registered past the next item; zero adds none beyond what the base
     * class collects.
     */
    var prefetchCount = 0

    var orientationHelper: OrientationHelper? = null

    init {
        initOrientationHelper()
    }

    override fun collectAdjacentPrefetchPositions(
        dx: Int,
        dy: Int,
        state: RecyclerView.State,
        layoutPrefetchRegistry: LayoutPrefetchRegistry
    ) {
        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry)

        val delta = if (orientation == RecyclerView.HORIZONTAL) dx else dy
        if (childCount == 0 || delta == 0) return

        val layoutDirection = if (delta > 0) 1 else -1
        val view = getEdgeChild(layoutDirection)!!
        // Example: prefetchCount 2 and the last child at position 5 give focusedItemPosition 6, so
        // the loop registers 7 and 8, each only if below state.itemCount.
        val focusedItemPosition = getPosition(view) + layoutDirection

        // Extra items are only prefetched when scrolling towards the end.
        if (layoutDirection == 1) {
            // Positive when the last child reaches past the end padding, so it is clamped to zero
            // once the child is fully inside.
            val leadingItemEnd = orientationHelper!!.getDecoratedEnd(view) - orientationHelper!!.endAfterPadding
            val offsetToTargetCenter = leadingItemEnd.coerceAtLeast(0)

            val lastPrefetchPosition = focusedItemPosition + prefetchCount + 1
            for (position in focusedItemPosition + 1 until lastPrefetchPosition) {

                if (position in 0 until state.itemCount) {
                    layoutPrefetchRegistry.addPosition(position, offsetToTargetCenter)
                }
            }
        }
    }

    private fun getEdgeChild(layoutDirection: Int): View? {
        return getChildAt(if (layoutDirection == -1) 0 else childCount - 1)
    }

    private fun initOrientationHelper() {
        orientationHelper = OrientationHelper.createOrientationHelper(this, orientation)
    }
}
