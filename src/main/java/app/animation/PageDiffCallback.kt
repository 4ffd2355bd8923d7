/*
 * Lets DiffUtil match pages by number as the same item, and treats them as unchanged only when
 * equal by ==.
 */
package app.animation

import androidx.recyclerview.widget.DiffUtil
import co.belrovel.onereader.data.product.Page

class PageDiffCallback : DiffUtil.ItemCallback<Page>() {

    override fun areItemsTheSame(oldItem: Page, newItem: Page): Boolean {
        return oldItem.number == newItem.number
    }

    override fun areContentsTheSame(oldItem: Page, newItem: Page): Boolean {
        return oldItem == newItem
    }
}
