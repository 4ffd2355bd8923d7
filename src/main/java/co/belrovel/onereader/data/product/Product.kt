package co.belrovel.onereader.data.product

/**
 * A product has a [PageDirection] and [pages] to display...
 *
 * @param title the title of the product
 * @param subtitle the title of the current issue
 * @param direction the pager direction
 * @param logoImage the logo image of the product, if any
 * @param pages the complete list of images to display
 * @param hasArticles indicates if this product has articles and can be displayed in reflow mode
 */
data class Product(
    val title: String,
    val subtitle: String?,
    val direction: PageDirection,
    val logoImage: String? = null,
    val pages: List<Page>,
    val hasArticles: Boolean = true,
)
