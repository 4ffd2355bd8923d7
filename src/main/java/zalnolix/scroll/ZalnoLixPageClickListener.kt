package zalnolix.scroll

import co.belrovel.onereader.data.product.Page

/**
 * Callback for a tap on a page image. It receives the tapped page.
 */
interface ZalnoLixPageClickListener {
    fun onPageClick(page: Page)
}
