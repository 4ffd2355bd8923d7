package imagezoom

/**
 * Alignment of the image in the view.
 */
enum class ImageAlignment {
	CENTER,
	TOP_LEFT,
	BOTTOM_RIGHT
}
