package co.belrovel.onereader.data.product

/**
 * Data class representing another type of box within a product.
 *
 * This class extends [Box] and handles boxes that do not have more precise properties.
 *
 * @property x The x-coordinate of the box.
 * @property y The y-coordinate of the box.
 * @property width The width of the box.
 * @property height The height of the box.
 * @property type The type of the box, with [BoxType.OTHER] as default.
 */
data class OtherBox(
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override var type: BoxType = BoxType.OTHER,
) : Box(
    x,
    y,
    width,
    height,
    type,
)
