/*
 * The image is drawn through imageMatrix, which updateMatrix rebuilds from currentZoom, centerX
 * and centerY. Only setZoom changes those three, clamping the zoom to minZoom..maxZoom and the
 * centre to 0..1. One touch listener, installed at construction, feeds a ScaleGestureDetector
 * (pinch) and a GestureDetector (drag, taps). Taps are forwarded to the listener set by
 * setGestureDetectorListener. imageActionState reports a zoom, drag or animation in progress.
 */
package co.belrovel.onereader.feature.zoom.view.touchview

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import imagezoom.TouchMode

/**
 * An image view that fits its image in the view (zoom 1), zooms between minZoom and maxZoom by
 * pinch or animateZoom, and pans while zoomed in. The zoom state is the zoom and the point of the
 * image (in fractions of it) at the view's centre.
 */
open class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatImageView(context, attrs, defStyle) {

    var currentZoom: Float = 1f
        private set
    var minZoom: Float = 1f
    var maxZoom: Float = 3f
    var imageActionState: TouchMode = TouchMode.NONE
        private set

    /**
     * This is the image point kept at the view's centre, as a fraction of the image, so 0.5, 0.5
     * is its middle. On an axis where the drawn image fits the view, translationOf ignores it.
     */
    private var centerX = 0.5f
    private var centerY = 0.5f
    private var zoomAnimator: ValueAnimator? = null
    private var gestureDetectorListener: GestureDetector.SimpleOnGestureListener? = null
    private var userTouchListener: OnTouchListener? = null

    /**
     * The part of the image on screen, in fractions of the image (0..1 on each axis).
     */
    val zoomedRect: RectF
        get() {
            // This is the drawn size in pixels; the view's 0..width is mapped back into image
            // fractions. For a view 1000 wide, an image drawn 2000 wide and centerX 0.5, the
            // translation is -500, so left = 500/2000 = 0.25 and right = 1500/2000 = 0.75.
            val width = fitScale() * currentZoom * imageWidth()
            val height = fitScale() * currentZoom * imageHeight()
            // With no drawable or no layout yet, the whole image is reported instead of dividing
            // by zero.
            if (width <= 0f || height <= 0f) return RectF(0f, 0f, 1f, 1f)
            return RectF(
                (-translationOf(width, this.width, centerX) / width).coerceIn(0f, 1f),
                (-translationOf(height, this.height, centerY) / height).coerceIn(0f, 1f),
                ((this.width - translationOf(width, this.width, centerX)) / width).coerceIn(0f, 1f),
                ((this.height - translationOf(height, this.height, centerY)) / height).coerceIn(0f, 1f),
            )
        }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            imageActionState = TouchMode.ZOOM
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is relative to the previous event, so multiplying keeps a running zoom.
            // The pinch focus is ignored, and the zoom stays around the current centre.
            setZoom(currentZoom * detector.scaleFactor, centerX, centerY)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            imageActionState = TouchMode.NONE
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent) = gestureDetectorListener?.onSingleTapConfirmed(e) ?: false
        override fun onDoubleTap(e: MotionEvent) = gestureDetectorListener?.onDoubleTap(e) ?: false
        override fun onDoubleTapEvent(e: MotionEvent) = gestureDetectorListener?.onDoubleTapEvent(e) ?: false
        override fun onLongPress(e: MotionEvent) {
            gestureDetectorListener?.onLongPress(e)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At zoom 1 or below, a scroll is left unhandled and no drag state is set.
            if (currentZoom <= 1f) return false
            imageActionState = TouchMode.DRAG
            // Pixel distances become image fractions by dividing by the drawn size. Dragging 100
            // px over an image drawn 2000 px wide moves the centre by 0.05. distanceX is the old
            // position minus the new one, so a finger moving left raises centerX.
            setZoom(
                currentZoom,
                centerX + distanceX / (fitScale() * currentZoom * imageWidth()),
                centerY + distanceY / (fitScale() * currentZoom * imageHeight()),
            )
            return true
        }
    })

    init {
        // MATRIX makes the view draw with the imageMatrix that updateMatrix sets.
        scaleType = ScaleType.MATRIX
        // super is called because the override below only stores the caller's listener. Returning
        // true keeps the rest of each gesture coming to the detectors.
        super.setOnTouchListener { view, event ->
            scaleDetector.onTouchEvent(event)
            gestureDetector.onTouchEvent(event)
            // The drag state ends when the finger lifts, while the zoom state ends in onScaleEnd.
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                if (imageActionState == TouchMode.DRAG) imageActionState = TouchMode.NONE
            }
            userTouchListener?.onTouch(view, event)
            true
        }
    }

    fun setGestureDetectorListener(listener: GestureDetector.SimpleOnGestureListener) {
        gestureDetectorListener = listener
    }

    /**
     * The listener sees every touch after the zoom and gesture detectors.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(listener: OnTouchListener?) {
        userTouchListener = listener
    }

    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        updateMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    /**
     * Animates to newZoom with the image point (zoomCenterX, zoomCenterY), in fractions of the
     * image, at the view's centre.
     */
    fun animateZoom(newZoom: Float, zoomCenterX: Float, zoomCenterY: Float, animationDuration: Int) {
        // The new animation starts from wherever a cancelled one left the zoom and centre.
        zoomAnimator?.cancel()
        val startZoom = currentZoom
        val startX = centerX
        val startY = centerY
        imageActionState = TouchMode.ANIMATE_ZOOM
        zoomAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animationDuration.toLong()
            addUpdateListener {
                val progress = it.animatedFraction
                // Zoom and centre move together by the animator's fraction. setZoom clamps every
                // frame, so a newZoom above maxZoom holds at maxZoom once it is reached.
                setZoom(
                    startZoom + (newZoom - startZoom) * progress,
                    startX + (zoomCenterX - startX) * progress,
                    startY + (zoomCenterY - startY) * progress,
                )
                if (progress >= 1f) {
                    imageActionState = TouchMode.NONE
                    invalidate()
                }
            }
            start()
        }
    }

    /**
     * The translation runs from this.width - width, where the right edge shows, up to 0, where the
     * left edge shows. Panning is possible in a direction only while that edge is not yet reached.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        val width = fitScale() * currentZoom * imageWidth()
        if (width <= this.width) return false
        val translation = translationOf(width, this.width, centerX)
        return if (direction > 0) translation > this.width - width else translation < 0f
    }

    private fun setZoom(zoom: Float, zoomCenterX: Float, zoomCenterY: Float) {
        currentZoom = zoom.coerceIn(minZoom, maxZoom)
        centerX = zoomCenterX.coerceIn(0f, 1f)
        centerY = zoomCenterY.coerceIn(0f, 1f)
        updateMatrix()
    }

    private fun updateMatrix() {
        // Without a drawable or a size there is nothing to fit; setImageBitmap and onSizeChanged
        // rebuild later.
        if (drawable == null || width == 0 || height == 0) return
        val scale = fitScale() * currentZoom
        val width = scale * imageWidth()
        val height = scale * imageHeight()
        imageMatrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate(translationOf(width, this@TouchImageView.width, centerX), translationOf(height, this@TouchImageView.height, centerY))
        }
        invalidate()
    }

    /**
     * Where the image starts on an axis: centred when it fits, else put so the centre point sits
     * mid-view, without showing anything past its edges.
     */
    private fun translationOf(imageSize: Float, viewSize: Int, center: Float): Float =
        if (imageSize <= viewSize) (viewSize - imageSize) / 2f
        else (viewSize / 2f - center * imageSize).coerceIn(viewSize - imageSize, 0f)

    /**
     * This is the scale that fits the whole image, the smaller axis ratio. A 2000×1000 image in a
     * 1000×1000 view gets 0.5.
     */
    private fun fitScale(): Float {
        if (imageWidth() == 0 || imageHeight() == 0) return 0f
        return minOf(width.toFloat() / imageWidth(), height.toFloat() / imageHeight())
    }

    private fun imageWidth(): Int = drawable?.intrinsicWidth?.coerceAtLeast(0) ?: 0

    private fun imageHeight(): Int = drawable?.intrinsicHeight?.coerceAtLeast(0) ?: 0
}
