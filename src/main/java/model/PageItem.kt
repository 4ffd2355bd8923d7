package model

import co.belrovel.onereader.data.product.Page

/**
 * A page of the page reader's list, with the display mode it was built for.
 */
data class PageItem(
    private val page: Page,
    val isDoublePage: Boolean,
) {
    fun page(): Page = page
}

/**
 * The flat plan's holder kinds: one page, or a spread of two.
 */
enum class PageType {
    SINGLE,
    DOUBLE,
}
