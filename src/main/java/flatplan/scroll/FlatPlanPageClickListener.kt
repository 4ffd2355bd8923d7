/*
 * Receives the page whose thumbnail image was tapped in a page holder.
 */
package flatplan.scroll

import co.belrovel.onereader.data.product.Page

interface FlatPlanPageClickListener {
    fun onPageClick(page: Page)
}
