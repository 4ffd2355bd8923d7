/*
 * Binds one section title into its text view for the login list.
 */
package com.evdarix.mlks.module.login.items

import android.view.View
import android.widget.TextView
import com.evdarix.mlks.R

class LoginSectionItem(itemView: View): LoginAdapter.ViewHolder(itemView) {

    class Data(val title: String): LoginAdapter.ItemData(R.layout.login_section_view)

    val titleView: TextView = itemView.findViewById(R.id.login_section_title)

    override fun bind(data: LoginAdapter.ItemData) {
        data as Data
        titleView.text = data.title
    }
}
