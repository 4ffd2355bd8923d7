/*
 * Lets a list diff match page items by page number, and redraw an item only when it is no longer
 * equal to the old one.
 */
package app.animation

import androidx.recyclerview.widget.DiffUtil
import model.PageItem

class PageItemDiffCallback : DiffUtil.ItemCallback<PageItem>() {

    override fun areItemsTheSame(oldItem: PageItem, newItem: PageItem): Boolean =
        oldItem.page().number == newItem.page().number

    override fun areContentsTheSame(oldItem: PageItem, newItem: PageItem): Boolean = oldItem == newItem
}
