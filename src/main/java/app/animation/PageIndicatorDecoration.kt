/*
 * Draws a row of dots below a horizontal RecyclerView's items, one per adapter item, in a bottom
 * strip reserved through each item's offsets. On every pass onDrawOver centers the row from the
 * item count and parent width. It paints all dots in the inactive color, then a larger active dot
 * that slides between dots with the first visible item's scroll fraction. Callers set the colors
 * and a vertical offset, which take effect on the next draw.
 */
package app.animation

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class PageIndicatorDecoration : RecyclerView.ItemDecoration() {

    companion object {
        /**
         * All sizes are dp multiplied by the system density; at density 2, dots are 16px, gaps
         * 14px and the margin 32px.
         */
        private val density: Float = Resources.getSystem().displayMetrics.density
    }

    private val bottomMargin = (16 * density).toInt()
    private val dotSize = 8 * density
    private val dotDiameter = dotSize
    private val dotGap = 7 * density
    private val interpolator: Interpolator = AccelerateDecelerateInterpolator()
    private val paint = Paint().also {
        it.strokeWidth = dotDiameter
        it.style = Paint.Style.FILL
        it.isAntiAlias = true
    }
    /**
     * ARGB colors: black at alpha 0xDE for the active dot and black at alpha 0x33 for the others.
     */
    private var activeColor = -0x22000000
    private var inactiveColor = 0x33000000

    /**
     * Pixels by which the dot row is lifted above its default position.
     */
    private var scrollOffset = 0f

    fun setScrollOffset(offset: Float) {
        this.scrollOffset = offset
    }

    fun setActiveColor(color: Int) {
        this.activeColor = color
    }

    fun setInactiveColor(color: Int) {
        this.inactiveColor = color
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Each item gets bottomMargin below it, which leaves the strip that the dots are drawn
        // into.
        outRect.bottom = bottomMargin
    }

    override fun onDrawOver(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.onDrawOver(canvas, parent, state)

        // Throws if no adapter is attached.
        val adapter = parent.adapter!!
        val itemCount = adapter.itemCount

        // center horizontally, calculate width and subtract half from center
        val totalLength: Float = dotDiameter * itemCount
        // There is one gap fewer than dots, and max keeps this at zero for an empty adapter; with
        // 5 items at density 2 the row is 5*16 + 4*14 = 136px wide.
        val paddingBetweenItems = max(0, itemCount - 1) * dotGap
        val indicatorTotalWidth = totalLength + paddingBetweenItems
        val indicatorStartX = (parent.width - indicatorTotalWidth) / 2f

        // center vertically in the allotted space
        val indicatorPosition = parent.height - scrollOffset - bottomMargin / 2f

        drawInactiveDots(canvas, indicatorStartX, indicatorPosition, itemCount)

        // Throws unless a LinearLayoutManager is used.
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val activePosition = layoutManager.findFirstVisibleItemPosition()
        if (activePosition != RecyclerView.NO_POSITION) {
            val activeChild = layoutManager.findViewByPosition(activePosition)!!
            val left = activeChild.left
            val width = activeChild.width

            // progress is on a non-linear interpolator
            val progress = interpolator.getInterpolation(left * -1 / width.toFloat())

            drawActiveDot(canvas, indicatorStartX, indicatorPosition, activePosition, progress)
        }
    }

    private fun drawInactiveDots(
        canvas: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        itemCount: Int
    ) {
        // width of item indicator including padding
        val itemWidth = dotDiameter + dotGap

        // The one shared Paint is recolored per pass, and the active dot is drawn last so it sits
        // on top.
        paint.color = inactiveColor

        var start = indicatorStartX
        for (i in 0 until itemCount) {
            canvas.drawCircle(start, indicatorPosY, dotDiameter / 2f, paint)
            start += itemWidth
        }
    }

    private fun drawActiveDot(
        canvas: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        highlightPosition: Int,
        progress: Float
    ) {
        // width of item indicator including padding
        val itemWidth = dotDiameter + dotGap

        paint.color = activeColor

        // Moves the center toward the next dot by progress times itemWidth, so progress 0.5 with a
        // 30px itemWidth adds 15px.
        var highlightStart = indicatorStartX + itemWidth * highlightPosition
        if (progress != 0f) {
            highlightStart += dotDiameter * progress + dotGap * progress
        }

        // The radius is 2dp larger than an inactive dot's, so it covers the dot beneath.
        canvas.drawCircle(
            highlightStart,
            indicatorPosY,
            (dotDiameter + 4 * density) / 2f,
            paint
        )
    }
}
