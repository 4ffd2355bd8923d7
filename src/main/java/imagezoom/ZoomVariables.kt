package imagezoom

import android.widget.ImageView

/**
 * Holds the properties associated with an image zoom.
 *
 * @param scale Zoom scale
 * @param focusX Zoom center x position
 * @param focusY Zoom center y position
 * @param scaleType The current ScaleType constant
 */
data class ZoomVariables(
	var scale: Float, var focusX: Float, var focusY: Float, var scaleType: ImageView.ScaleType?
)
