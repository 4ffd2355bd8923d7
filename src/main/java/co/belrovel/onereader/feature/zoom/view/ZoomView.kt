/*
 * Shows a zoomable bitmap with a stack of layers drawn over it, and turns taps, double taps and
 * long presses into clicks, box callbacks or region zooms. setImageBitmap works out the fit scale
 * and posts a resize of every layer, and addLayer sizes each new layer on the UI thread before
 * storing it. The gesture handlers convert view coordinates into image coordinates with getStartX
 * and getStartY, then query the layers, with the box lookup always going to the first BoxLayer.
 * Until a bitmap is set, imageAspectRatio stays 0 and layer sizing is skipped, so layers added
 * earlier only get their sizes when setImageBitmap runs.
 */
package co.belrovel.onereader.feature.zoom.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView
import androidx.core.graphics.toPoint
import blink.BoxBlinkAnimation
import co.belrovel.onereader.data.product.ArticleBox
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.feature.zoom.view.touchview.TouchImageView
import co.belrovel.onereader.utils.runOnBGThread
import app.zoom.OnZoomListener
import kotlin.math.min
import app.ui.TouchRipple
import app.tiles.BaseLayer
import app.tiles.BoxLayer
import imagezoom.TouchMode

open class ZoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : TouchImageView(context, attrs, defStyle), OnZoomListener {
    /**
     * Zero here stands for "no bitmap yet". updateLayer and scheduleLayerUpdate check it before
     * touching any layer.
     */
    private var imageAspectRatio: Float = 0f
    private val articlesLoadingCircle: TouchRipple by lazy { TouchRipple() }
    private val boxBlinkAnimation: BoxBlinkAnimation by lazy { BoxBlinkAnimation() }
    /**
     * Fit scale from bitmap pixels to view pixels, the smaller of the two axis ratios. For
     * example, a 1080x1920 view and a 2000x3000 bitmap give min(0.54, 0.64) = 0.54.
     */
    private var baseScale: Float = 1f
    /**
     * Declared as var so reset can swap in an empty list while the old layers are released
     * elsewhere.
     */
    private var layers = mutableListOf<BaseLayer>()
    var onViewClickListener: (() -> Unit)? = null
    var onEnrichmentClicked: ((Box) -> Unit)? = null
    /**
     * When true, single taps look up boxes and long presses show the ripple. When false, both
     * gestures act as a plain view click.
     */
    var shouldEnableLongPress = false

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(p0: MotionEvent?) = handleDoubleTap(p0)
        override fun onDoubleTapEvent(p0: MotionEvent?): Boolean = false
        override fun onLongPress(e: MotionEvent?) {
            super.onLongPress(e)
            handleLongPress(e)
        }

        override fun onSingleTapConfirmed(p0: MotionEvent?) = handleSingleTap(p0)
    }

    init {
        // The return value follows the OnTouchListener contract: false lets the view's own
        // onTouchEvent run, true consumes the event here.
        setOnTouchListener { v, event ->
            var scrollToSwipe = true
            // Because && binds tighter than ||, this reads as pointerCount >= 2 || (can scroll
            // right && can scroll left).
            if (event.pointerCount >= 2 || v.canScrollHorizontally(1) && canScrollHorizontally(-1)) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Disallow the touch request for parent scroll on touch of child view
                        parent.requestDisallowInterceptTouchEvent(true)
                        scrollToSwipe = false
                    }

                    MotionEvent.ACTION_MOVE -> {
                        parent.requestDisallowInterceptTouchEvent(true)
                        scrollToSwipe = false
                    }

                    MotionEvent.ACTION_UP -> {
                        performClick()
                        // Re-allow the touch request for parent scroll on touch of child view
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            // Any long-press ripple is stopped as soon as the gesture ends, whether the finger
            // lifts or the gesture is cancelled.
            if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                articlesLoadingCircle.cancel()
            }

            scrollToSwipe
        }
        setGestureDetectorListener(gestureListener)
    }

    /**
     * When already zoomed in, animates back to 1x around the centre. Otherwise it zooms so the hit
     * region fills the view width. Returns false only for a null event or when no layer reports a
     * hit.
     */
    private fun handleDoubleTap(event: MotionEvent?): Boolean {
        event?.let {
            if (currentZoom > 1f) {
                animateZoom(1f, 0.5f, 0.5f, 300)
            } else {
                val startX = getStartX()
                val startY = getStartY()
                // At zoom 1 the image is centred with margins, so the tap is shifted to be
                // relative to the image's top-left corner.
                val point = PointF(it.x - startX, it.y - startY)
                val touchPoint = Point(point.x.toInt(), point.y.toInt())

                // Layers are tried from the highest zoomLevel down, so the most detailed layer
                // wins. The winning layer's hitTest runs a second time to get its rect.
                val pageZoomedRect = layers
                    .sortedByDescending { layer -> layer.zoomLevel }
                    .firstOrNull { layer -> layer.hitTest(touchPoint) != null }
                    ?.hitTest(touchPoint) ?: return false

                // For example, a 1080px-wide view and a 360px-wide region give a zoom of 3.
                val zoomLevel = width.toFloat() / pageZoomedRect.width()

                // Converts the region into fractions of the scaled image size. For example, a left
                // edge of 270 in a 1080-wide image becomes 0.25.
                val zoomRect = RectF(
                    pageZoomedRect.left.toFloat() / getScaledImageWidth(),
                    pageZoomedRect.top.toFloat() / getScaledImageHeight(),
                    pageZoomedRect.right.toFloat() / getScaledImageWidth(),
                    pageZoomedRect.bottom.toFloat() / getScaledImageHeight(),
                )

                // On each axis, the region centre is used only when the image at the new zoom
                // overflows the view on that axis. Otherwise the image stays centred at 0.5.
                animateZoom(
                    newZoom = zoomLevel,
                    zoomCenterX = if (getScaledImageWidth(zoomLevel) <= width) {
                        0.5f
                    } else {
                        zoomRect.centerX()
                    },
                    zoomCenterY = if (getScaledImageHeight(zoomLevel) > height) {
                        zoomRect.centerY()
                    } else {
                        0.5f
                    },
                    animationDuration = 300,
                )
            }
            return true
        }
        return false
    }

    /**
     * With long press disabled this falls back to the single-tap handling. Otherwise it only acts
     * on presses inside the image at the current zoom.
     */
    private fun handleLongPress(event: MotionEvent?): Unit = with(event) {
        if (!shouldEnableLongPress) {
            handleSingleTap(this)
        } else if (isInsideImage(this) && this != null) {
            // Translate the touch coordinates to the original bitmap reference system
            val translatedTouch = PointF(
                this.x - getStartX(currentZoom),
                this.y - getStartY(currentZoom),
            )
            // Look up the box under the touch in the box layer
            val box = (layers.first { it is BoxLayer } as BoxLayer)
                .findBoxAt(translatedTouch.toPoint(), currentZoom, zoomedRect)
            // Only an ArticleBox starts a loading ripple, and onEnrichmentClicked is called from
            // its loaded callback. Any other box, or no box at all, gets the nothing-to-load
            // ripple.
            if (box is ArticleBox) {
                articlesLoadingCircle.start(translatedTouch.x, translatedTouch.y)
                articlesLoadingCircle.showAndLoad(
                    invalidateRunnable = { invalidate() },
                    loadedRunnable = {
                        onEnrichmentClicked?.invoke(box)
                    },
                )
            } else {
                articlesLoadingCircle.start(translatedTouch.x, translatedTouch.y)
                articlesLoadingCircle.showNothingToLoad { invalidate() }
            }
        }
    }

    /**
     * Copies the zoom range and the image size at scale 1 into the layer, then refreshes it.
     * maxZoom is truncated and then has 1 added, so 2.5 becomes 3 and a minZoom of 1.5 becomes 1.
     */
    private fun updateLayer(layer: BaseLayer) {
        if (imageAspectRatio == 0f) {
            // If no image set, wait for setImageBitmap to be called
            return
        }
        layer.minZoom = minZoom.toInt()
        layer.maxZoom = maxZoom.toInt() + 1
        layer.width = getScaledImageWidth()
        layer.height = getScaledImageHeight()
        layer.refresh()
    }

    // If it is not a box, trigger the normal click event
    private fun handleSingleTap(e: MotionEvent?): Boolean {
        if (!shouldEnableLongPress) {
            onViewClickListener?.invoke()
        } else {
            e?.run {
                // Translate the touch coordinates to the original bitmap reference system
                PointF(this.x - getStartX(currentZoom), this.y - getStartY(currentZoom))
                    .also { translatedTouch ->
                        val box = (layers.first { it is BoxLayer } as BoxLayer)
                            .findBoxAt(translatedTouch.toPoint(), currentZoom, zoomedRect)

                        if (box == null || box is ArticleBox || onEnrichmentClicked == null) {
                            onViewClickListener?.invoke()
                        } else {
                            onEnrichmentClicked?.invoke(box)
                        }
                    }
            } ?: onViewClickListener?.invoke()
        }
        return onViewClickListener != null
    }

    /**
     * Bounds are inclusive on all four edges and use the current zoom. A null event counts as
     * outside.
     */
    private fun isInsideImage(e: MotionEvent?): Boolean {
        e?.run {
            val startX = getStartX(currentZoom)
            val startY = getStartY(currentZoom)
            if (this.x >= startX && this.x <= startX + getScaledImageWidth(currentZoom) &&
                this.y >= startY && this.y <= startY + getScaledImageHeight(currentZoom)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * The resize is posted, so it runs on the UI thread after the current call returns.
     */
    private fun scheduleLayerUpdate() {
        if (imageAspectRatio == 0f) {
            // If no image set, wait for setImageBitmap to be called
            return
        }

        post {
            layers.forEach { layer ->
                updateLayer(layer)
            }
        }
    }

    /**
     * Both the sizing and the add are posted. Until that block runs, the layer is neither drawn
     * nor hit-tested.
     */
    fun addLayer(layer: BaseLayer) {
        post {
            updateLayer(layer)
            layers.add(layer)
        }
    }

    /**
     * Drawable bounds times baseScale times scale, truncated to Int. With no drawable the result
     * is 0.
     */
    private fun getScaledImageHeight(scale: Float = 1f) =
        (getImageHeight() * baseScale * scale).toInt()

    fun getScaledImageWidth(scale: Float = 1f) =
        (getImageWidth() * baseScale * scale).toInt()

    /**
     * Margin that centres an image narrower than the view. A 1080 view and an 800 image give 140,
     * and an image as wide as the view or wider gives 0.
     */
    private fun getStartX(scale: Float = 1f) =
        (width - getScaledImageWidth(scale)).let { if (it > 0) it / 2f else 0f }

    private fun getStartY(scale: Float = 1f) =
        (height - getScaledImageHeight(scale)).let { if (it > 0) it / 2f else 0f }

    private fun getImageHeight(): Int = drawable?.bounds?.height() ?: 0
    private fun getImageWidth(): Int = drawable?.bounds?.width() ?: 0

    /**
     * The list is replaced before the old layers are released on a background thread. Drawing and
     * adding on the UI thread therefore only ever see the new, empty list.
     */
    open fun reset() {
        setImageDrawable(null)
        baseScale = 1f
        layers
            .also {
                layers = mutableListOf()
            }
            .run {
                runOnBGThread {
                    forEach { layer -> layer.release() }
                }
            }
    }

    /**
     * Does nothing unless a BoxLayer with at least one box exists. The animation's alpha fraction
     * is scaled by 100, so 0.5 gives 50.
     */
    fun startBoxBlink() {
        layers.firstOrNull { it is BoxLayer }
            ?.let {
                val boxLayer = (it as BoxLayer)
                if (boxLayer.boxModels.isNotEmpty()) {
                    boxBlinkAnimation.start { alpha ->
                        boxLayer.setAlpha((alpha * 100).toInt())
                        invalidate()
                    }
                }
            }
    }

    /**
     * Layers are drawn in ascending zoomLevel, so more detailed layers paint on top, and the
     * ripple is drawn last.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (drawable == null || scaleType == ImageView.ScaleType.FIT_XY || imageActionState == TouchMode.ANIMATE_ZOOM) {
            // Nothing to draw over without an image, with FIT_XY or while the zoom is animating
            return
        }

        // The centring margin is applied only on an axis where zoomedRect spans exactly 1f.
        canvas.translate(
            if (zoomedRect.width() == 1f) getStartX(currentZoom) else 0f,
            if (zoomedRect.height() == 1f) getStartY(currentZoom) else 0f,
        )

        layers
            .sortedBy { layer -> layer.zoomLevel }
            .forEach { layer ->
                layer.draw(canvas, currentZoom, zoomedRect)
            }

        articlesLoadingCircle.draw(canvas)
    }

    /**
     * baseScale uses the view's current width and height. Before layout these are 0, so baseScale
     * is 0 as well.
     */
    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        imageAspectRatio = bm.width.toFloat() / bm.height
        baseScale = min(width.toFloat() / bm.width, height.toFloat() / bm.height)
        scheduleLayerUpdate()
    }

    companion object
}
