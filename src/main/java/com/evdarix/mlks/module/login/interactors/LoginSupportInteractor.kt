/*
 * Builds the login screen's support section: a title, an FAQ button and a contact-mail button. The
 * section counts as enabled when either button is available. Each button depends on its own
 * configuration values. Both link items have no description, only a button label.
 */
package com.evdarix.mlks.module.login.interactors

import android.content.Context
import com.evdarix.mlks.R
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.module.login.models.LoginLinkItemModel
import com.evdarix.mlks.module.login.models.LoginSectionItemModel

class LoginSupportInteractor(
    val context: Context,
    val configuration: KSConfiguration
) {

    fun getSectionItem(): LoginSectionItemModel {
        return LoginSectionItemModel(
            title = context.getString(R.string.ks_login_support_section)
        )
    }

    /**
     * Falls back to an empty string when no FAQ URL is set; isFaqEnabled is the check for that.
     */
    fun getFaqUrl(): String = configuration.memberLoginFaqUrl() ?: ""

    fun getFaqItem(): LoginLinkItemModel {
        return LoginLinkItemModel(
            description = null,
            buttonText = context.getString(R.string.ks_login_support_faq_button)
        )
    }

    fun getMailItem(): LoginLinkItemModel {
        return LoginLinkItemModel(
            description = null,
            buttonText = context.getString(R.string.ks_login_support_mail_button)
        )
    }

    fun isEnabled(): Boolean {
        // Example: no FAQ URL but mail available still enables the section, showing only the mail
        // button.
        return isFaqEnabled() || isMailEnabled()
    }

    fun isFaqEnabled(): Boolean {
        return configuration.memberLoginFaqUrl() != null
    }

    fun isMailEnabled(): Boolean {
        // Both conditions are required. Example: a contact button flag of true with a null support
        // receiver gives false.
        return configuration.memberLoginContactButton()
            && configuration.aboutContactSupportReceiver() != null
    }

}
