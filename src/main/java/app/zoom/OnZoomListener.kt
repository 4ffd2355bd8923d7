package app.zoom

/**
 * Told when a zoom layer has new content to draw; a View implements it with its own invalidate().
 */
interface OnZoomListener {
    fun invalidate()
}
