package co.belrovel.onereader.data.product

import android.net.Uri

/**
 * Data class representing an internal video box within a product.
 *
 * This class extends [Box] and represents a box with internal video properties.
 *
 * @property x The x-coordinate of the box.
 * @property y The y-coordinate of the box.
 * @property width The width of the box.
 * @property height The height of the box.
 * @property type The type of the box, with [BoxType.VIDEO] as default.
 * @property videoUri The URI of the video.
 */
data class InternalVideoBox(
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override var type: BoxType = BoxType.VIDEO,
    val videoUri: Uri,
) : Box(
    x,
    y,
    width,
    height,
    type,
)
