/*
 * Drives the login screen's list, where each item's view type is the layout resource it inflates.
 * The adapter inflates that layout and picks the matching holder, so one when ties layouts to
 * holders.
 */
package com.evdarix.mlks.module.login.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evdarix.components.recyclerview.BaseAdapter
import com.evdarix.mlks.R

class LoginAdapter(items: List<ItemData>): BaseAdapter<LoginAdapter.ItemData>(items.toMutableList()) {

    abstract class ItemData(viewType: Int): BaseAdapter.ItemData(viewType)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter.ViewHolder<ItemData> {
        /**
         * The view type is used directly as the layout id, since each Data class passes its own
         * layout to ItemData.
         */
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        /**
         * An unknown layout id throws, so a new item type needs both a Data class and a branch
         * here.
         */
        return when(viewType) {
            R.layout.login_mail_view -> LoginMailItem(view)
            R.layout.login_section_view -> LoginSectionItem(view)
            R.layout.login_link_view -> LoginLinkItem(view)
            else -> throw RuntimeException("LoginAdapter: onCreateViewHolder: error: item not recognized: $viewType")
        }
    }

    abstract class ViewHolder(itemView: View): BaseAdapter.ViewHolder<ItemData>(itemView)
}
