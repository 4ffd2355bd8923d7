/*
 * Renders the mail login form and shows or hides the description, identifier and password parts
 * from the bound flags. On submit it reads what the user typed and passes the email and password
 * to the login callback. When the reset button is shown, it passes the typed email to the reset
 * callback, which may be null.
 */
package com.evdarix.mlks.module.login.items

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.evdarix.mlks.R

class LoginMailItem(itemView: View): LoginAdapter.ViewHolder(itemView) {

    class Data(val isDescriptionEnabled: Boolean, val isIdentifierEnabled: Boolean, val isPasswordEnabled: Boolean, val isResetPasswordVisible: Boolean, val loginClickListener: (String, String) -> Unit, val resetPasswordClickListener: ((String) -> Unit)?): LoginAdapter.ItemData(R.layout.login_mail_view)

    val descriptionView: TextView = itemView.findViewById(R.id.account_login_description)
    val identifierLayout: TextInputLayout = itemView.findViewById(R.id.account_login_id_input_layout)
    val emailEditText: EditText = itemView.findViewById(R.id.login_mail_email_edit_text)
    val passwordLayout: TextInputLayout = itemView.findViewById(R.id.account_login_password_input_layout)
    val passwordEditText: EditText = itemView.findViewById(R.id.login_mail_password_edit_text)
    val submitButton: Button = itemView.findViewById(R.id.login_mail_submit_button)
    val resetPasswordButton: Button = itemView.findViewById(R.id.login_mail_reset_password_button)

    override fun bind(data: LoginAdapter.ItemData) {
        data as Data
        descriptionView.visibility = if (data.isDescriptionEnabled)
            View.VISIBLE else View.GONE
        identifierLayout.visibility = if (data.isIdentifierEnabled)
            View.VISIBLE else View.GONE
        passwordLayout.visibility = if (data.isPasswordEnabled)
            View.VISIBLE else View.GONE
        /**
         * The fields are read when the button is clicked, not at bind time, so the callback gets
         * the current input.
         */
        submitButton.setOnClickListener {
            // The email is read even when the identifier layout is hidden.
            val email = emailEditText.text.toString()
            // The password is only sent when its field is shown
            val password = if (data.isPasswordEnabled)
                passwordEditText.text.toString()
            else ""
            data.loginClickListener(email, password)
        }
        /**
         * The reset listener is set only in the visible branch, so a recycled holder keeps its
         * earlier listener while the button is hidden.
         */
        if (data.isResetPasswordVisible) {
            resetPasswordButton.visibility = View.VISIBLE
            resetPasswordButton.setOnClickListener {
                val email = emailEditText.text.toString()
                // If no reset callback was given, the click does nothing.
                data.resetPasswordClickListener?.invoke(email)
            }
        }
        else
            resetPasswordButton.visibility = View.GONE
    }
}
