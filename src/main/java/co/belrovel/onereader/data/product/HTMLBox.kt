/*
 * Page region pairing a zip file path with an HTML file name, typed HTML by default; geometry and
 * type also go to Box.
 */
package co.belrovel.onereader.data.product

data class HTMLBox(
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override var type: BoxType = BoxType.HTML,
    val htmlZipFilePath: String,
    val htmlFileName: String
) : Box(x, y, width, height, type)
