/*
 * Scales a bitmap so it covers the requested size and crops it so detected faces sit as near the
 * center as the image edges allow. Glide calls transform, which works out one cover scale, asks ML
 * Kit for face boxes through getFocalPoint and averages their centers, then uses the start or top
 * margin helper to place the overflowing axis. Face detection blocks until it finishes, so
 * transform has to run on a background thread.
 */
package facecrop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import java.security.MessageDigest
import kotlin.math.max

/**
 * Scales a bitmap to fill the target size and crops it around the average center of the detected faces.
 */
class FaceCropTransformation : BitmapTransformation() {
	/**
	 * Returns the offset of the scaled image along one axis so the focal point lands at the middle
	 * of the target, kept within the image edges. Example: outerSize 100 and innerRectSize 300
	 * give a half of 50. A focalX of 150 gives 50 - 150 = -100. A focalX of 270 leaves 30 ≤ 50, so
	 * the result is 100 - 300 = -200 and the right edges line up.
	 */
	fun withinStartMargin(outerSize: Int, innerRectSize: Float, focalX: Float): Float {
		val halfOuterSize = (outerSize / 2).toFloat()
		return if (focalX <= halfOuterSize) {
			0F
		} else if (innerRectSize - focalX <= halfOuterSize) {
			outerSize - innerRectSize
		} else {
			halfOuterSize - focalX
		}
	}

	/**
	 * Works the same way as withinStartMargin, but on the vertical axis.
	 */
	fun withinTopMargin(outerSize: Int, innerRectSize: Float, focalY: Float): Float {
		val halfOuterSize = (outerSize / 2).toFloat()
		return if (focalY <= halfOuterSize) {
			0F

		} else if (innerRectSize - focalY <= halfOuterSize) {
			outerSize - innerRectSize
		} else {
			halfOuterSize - focalY
		}
	}

	/**
	 * Returns the mean of all face bounding-box centers, in the bitmap's own pixel space. With no
	 * faces it returns the bitmap's center, found with integer halving.
	 */
	fun getFocalPoint(original: Bitmap): PointF {
		val image = InputImage.fromBitmap(original, 0)
		val detector = FaceDetection.getClient()

		val faces = try {
			// Tasks.await blocks and throws on the main thread, and a failed detection is rethrown
			// from here. In both cases the finally block still closes the detector.
			Tasks.await(detector.process(image))
		} finally {
			detector.close()
		}
		return if (!faces.isNullOrEmpty()) {
			val facesNumber = faces.size
			var focalX = 0F
			var focalY = 0F
			for (i in 0 until facesNumber) {
				val pointF = PointF()
				// The indexed-set syntax calls PointF.set(x, y) to store the box center.
				pointF[faces[i].boundingBox.exactCenterX()] = faces[i].boundingBox.exactCenterY()
				focalX += pointF.x
				focalY += pointF.y
			}
			val averagePointF = PointF()
			averagePointF[focalX / facesNumber] = focalY / facesNumber
			averagePointF
		} else {
			val pointF = PointF()
			pointF[(original.width / 2).toFloat()] = (original.height / 2).toFloat()
			pointF
		}
	}

	override fun transform(
		bitmapPool: BitmapPool, original: Bitmap, width: Int, height: Int
	): Bitmap {
		val widthScale = width.toFloat() / original.width
		val heightScale = height.toFloat() / original.height

		// Equal scales mean the aspect ratios already match, so the original is returned
		// unchanged. The check uses exact float equality.
		return if (widthScale == heightScale) {
			original

		} else {
			val result =
				bitmapPool.get(width, height, original.config ?: Bitmap.Config.ARGB_8888)

			// Taking the larger scale makes the image cover the target. Example: a 400x200 source
			// into 100x100 gives scales of 0.25 and 0.5, so it uses 0.5 and draws at 200x100, with
			// the width overflowing.
			val scale = max(widthScale, heightScale)
			val focalPoint = getFocalPoint(original)

			// Only the overflowing axis gets an offset. The focal point is scaled by the same
			// factor so it is in target space.
			var top =
				if (widthScale < heightScale) 0F else withinTopMargin(
					height,
					original.height * scale,
					focalPoint.y * scale
				)

			var left =
				if (widthScale < heightScale) withinStartMargin(
					width,
					original.width * scale,
					focalPoint.x * scale
				) else 0F

			// Only the axis that overflows the target is scaled; the other one keeps the target size
			val scaledWidth = if (widthScale < heightScale) original.width * scale else width.toFloat()
			val scaledHeight = if (widthScale < heightScale) height.toFloat() else original.height * scale

			// The negative left or top offset moves the image so the part outside the canvas is
			// clipped.
			val targetRect = RectF(left, top, left + scaledWidth, top + scaledHeight)
			val canvas = Canvas(result)
			canvas.drawBitmap(original, null, targetRect, null)
			// Detaching the canvas leaves the pooled result bitmap held only by the returned
			// value.
			canvas.setBitmap(null)
			result
		}
	}

	/**
	 * All instances are equal and share one hash and one disk cache key, so Glide treats them as
	 * the same transformation.
	 */
	override fun equals(other: Any?) = other is FaceCropTransformation
	override fun hashCode() = -421561765
	override fun updateDiskCacheKey(messageDigest: MessageDigest) {
		messageDigest.update(ID_BYTES)
	}

	companion object {
		private const val ID = "co.belrovel.onereader.feature.base.view.image.1"
		private val ID_BYTES = ID.toByteArray(Key.CHARSET)
	}
}
