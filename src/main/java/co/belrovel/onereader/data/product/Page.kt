package co.belrovel.onereader.data.product

/**
 * Data class representing a page.
 *
 * @property number The number of the page.
 * @property ratio The ratio of the page.
 */
data class Page(
    val number: Int,
    val ratio: Float,
)
