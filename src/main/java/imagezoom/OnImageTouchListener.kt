package imagezoom

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View

/**
 * Interface for implementing a listener for touch on an image.
 */
interface OnImageTouchListener {
/**
 * Receives the touch point, offset into the bitmap's coordinate system.
 *
 * @param v The view that was touched
 * @param ev The MotionEvent received by the view
 * @param bitmapPoint The point offset into the bitmap's coordinate system
 */
	fun onTouchPoint(v: View, ev: MotionEvent, bitmapPoint: PointF)
}
