/*
 * Page region pointing to a url string, typed LINK by default; position, size and type are also
 * passed to Box.
 */
package co.belrovel.onereader.data.product

data class ExternalLinkBox(
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override var type: BoxType = BoxType.LINK,
    val url: String
) : Box(
    x = x, y = y,
    width = width,
    height = height,
    type = type
)
