/*
 * Shows an optional description above a button, and clicking the button runs the callback carried
 * by the bound data.
 */
package com.evdarix.mlks.module.login.items

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.evdarix.mlks.R

class LoginLinkItem(itemView: View): LoginAdapter.ViewHolder(itemView) {

    class Data(val description: String? = null, val buttonText: String, val buttonClickListener: () -> Unit): LoginAdapter.ItemData(R.layout.login_link_view)

    val descriptionView: TextView = itemView.findViewById(R.id.login_link_description)
    val button: Button = itemView.findViewById(R.id.login_link_button)

    override fun bind(data: LoginAdapter.ItemData) {
        /**
         * The cast throws if this holder is bound to data of another type.
         */
        data as Data
        descriptionView.text = data.description
        /**
         * A null description hides the text, but an empty string stays visible and blank.
         */
        descriptionView.visibility = if (data.description != null)
            View.VISIBLE else View.GONE
        /**
         * Empty button text hides the button, though the listener below is still attached.
         */
        button.visibility = if (data.buttonText.isNotEmpty())
            View.VISIBLE else View.GONE
        button.text = data.buttonText
        button.setOnClickListener {
            data.buttonClickListener()
        }
    }
}
