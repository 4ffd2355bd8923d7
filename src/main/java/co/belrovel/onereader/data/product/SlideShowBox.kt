/*
 * Holds a slideshow area's position, size and type, passed on to Box, with its images and optional
 * title and description.
 */
package co.belrovel.onereader.data.product

data class SlideShowBox(
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override var type: BoxType = BoxType.SLIDESHOW,
    val imageList: List<SlideShowImage>,
    val title: String?,
    val description: String?,
) : Box(x, y, width, height, type)
