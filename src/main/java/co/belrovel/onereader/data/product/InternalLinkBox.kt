package co.belrovel.onereader.data.product

/**
 * Data class representing an internal box link within a product.
 *
 * This class extends [Box] and represents a box with internal link properties that directs to a specific page.
 *
 * @property x The x-coordinate of the box.
 * @property y The y-coordinate of the box.
 * @property width The width of the box.
 * @property height The height of the box.
 * @property type The type of the box, with [BoxType.INTERNAL_LINK] as default.
 * @property page The destination page number.
 */
data class InternalLinkBox(
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override var type: BoxType = BoxType.INTERNAL_LINK,
    val page: Int,
) : Box(
    x,
    y,
    width,
    height,
    type,
)
