/*
 * Defines the default layer contract: a size, a current zoom level and a zoom range, plus draw,
 * hit-test, release and refresh hooks that do nothing until a subclass overrides them.
 */
package app.tiles

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF

abstract class BaseLayer{
    open var width: Int = 0
    open var height: Int = 0

    open val zoomLevel: Int = 1
    open var minZoom: Int = 1
    open var maxZoom: Int = 4
    open fun draw(canvas: Canvas, scale: Float, visibleZone: RectF) {}
    open fun hitTest(point: Point):Rect?{return null}
    open fun release(){}
    open fun refresh(){}
}
