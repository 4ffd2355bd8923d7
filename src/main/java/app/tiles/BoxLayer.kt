/*
 * Draws and hit-tests box models whose bounds are fractions of the layer's width and height.
 * Drawing and findBoxAt share one mapping: each box that meets the visible zone is clipped to it,
 * scaled by the layer size and the zoom scale, then shifted so that the zone's top-left corner is
 * the origin. hitTest works in unscaled layer pixels instead and returns a widened strip around
 * the touch point. The value given to setAlpha is used only while long press is enabled.
 */
package app.tiles

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import app.article.highlight.BoxModel
import co.belrovel.onereader.data.product.Box
import kotlin.math.max
import kotlin.math.min

class BoxLayer(
    var boxModels:List<BoxModel> = listOf(),
    private val areBoxesVisible: Boolean = false,
    private val longPressEnabled: Boolean = false,
    private val doubleZoomPadding: Int,
) : BaseLayer() {

    private var alpha: Int = 0
    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    override val zoomLevel: Int = 4

    fun setAlpha(value: Int) {
        alpha = value
    }

    /**
     * Returns the first box in list order whose clipped on-screen rectangle contains the point, or
     * null. For example, width 1000, scale 2, bounds left 0.2 and zone left 0.1 give a left edge
     * at 400, which the offset moves to 200 px.
     */
    fun findBoxAt(point: Point,scale: Float, visibleZone: RectF): Box? {

        val models = boxModels.filter { boxModel ->

            RectF.intersects(boxModel.bounds, visibleZone)

        }

        models.forEach { boxModel ->

            val boxZone = RectF(
                max(boxModel.bounds.left, visibleZone.left) * width * scale,
                max(boxModel.bounds.top, visibleZone.top) * height * scale,
                min(boxModel.bounds.right, visibleZone.right) * width * scale,
                min(boxModel.bounds.bottom, visibleZone.bottom) * height * scale)

            boxZone.offset(
                -(visibleZone.left * width * scale),
                -(visibleZone.top * height * scale)
            )

            val rect = Rect()

            boxZone.round(rect)

            if (rect.contains(point.x, point.y)) {

                return boxModel.box
            }
        }

        return null
    }

    override fun hitTest(point: Point): Rect? {

        // Sorting by width means the narrowest box wins where several boxes contain the point.
        val rect = boxModels.sortedBy { boxModel ->

            boxModel.bounds.width()

        }.map { boxModel ->

            Rect(
                (boxModel.bounds.left * width).toInt(),
                (boxModel.bounds.top * height).toInt(),
                (boxModel.bounds.right * width).toInt(),
                (boxModel.bounds.bottom * height).toInt()
            )

        }.firstOrNull { rect ->

            rect.contains(point.x, point.y)

        }

        rect?.apply {

            // The height is read before top and bottom change, so the result keeps the box's
            // height but centres it on the touch: a height of 100 at y 500 gives 450 to 550. Each
            // side then grows by the padding.
            val halfHeight = height() / 2
            top = point.y - halfHeight
            bottom = point.y + halfHeight
            left -= doubleZoomPadding
            right += doubleZoomPadding

        }

        return rect
    }

    override fun draw(canvas: Canvas, scale: Float, visibleZone: RectF) {

        // Nothing is drawn unless boxes are visible or long press is enabled.
        if (!(longPressEnabled || areBoxesVisible)
            || boxModels.isEmpty()) {return}

        val models = boxModels.filter { boxModel ->

            RectF.intersects(boxModel.bounds, visibleZone)

        }

        models.forEach { boxModel ->

            val boxZone = RectF(
                max(boxModel.bounds.left, visibleZone.left) * width * scale,
                max(boxModel.bounds.top, visibleZone.top) * height * scale,
                min(boxModel.bounds.right, visibleZone.right) * width * scale,
                min(boxModel.bounds.bottom, visibleZone.bottom) * height * scale)

            boxZone.offset(
                -(visibleZone.left * width * scale),
                -(visibleZone.top * height * scale)
            )

            with(paint) {

                style = Paint.Style.FILL
                color = boxModel.color
                // Alpha is set after color because setting the color also replaces the paint's
                // alpha. Without long press, the fill is faint (20) and the outline is stronger
                // (125).
                alpha = if (longPressEnabled) this@BoxLayer.alpha else 20
                canvas.drawRect(boxZone, this)


                style = Paint.Style.STROKE
                color = boxModel.color
                alpha = if (longPressEnabled) this@BoxLayer.alpha else 125
                strokeWidth = 5f
                canvas.drawRect(boxZone, this)

            }
        }
    }
}
