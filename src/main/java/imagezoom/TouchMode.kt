package imagezoom

enum class TouchMode {
/**
 * No gesture in progress.
 */
	NONE,

/**
 * Dragging to pan the image around.
 */
	DRAG,

/**
 * Pinching to zoom the image in or out.
 */
	ZOOM,

/**
 * Moving due to a fling gesture.
 */
	FLING,

/**
 * Animating a zoom.
 */
	ANIMATE_ZOOM
}
