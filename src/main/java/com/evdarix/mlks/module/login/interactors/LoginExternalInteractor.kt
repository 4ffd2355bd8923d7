/*
 * Builds the login screen's external-account section from configuration: an optional title, a link
 * item and its target URL. The feature counts as enabled only when a URL is configured. A missing
 * URL or button text becomes an empty string.
 */
package com.evdarix.mlks.module.login.interactors

import android.content.Context
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.module.login.models.LoginLinkItemModel
import com.evdarix.mlks.module.login.models.LoginSectionItemModel

class LoginExternalInteractor(
    val context: Context,
    val configuration: KSConfiguration
) {

    fun getUrl(): String = configuration.memberExternalAccountURL() ?: ""

    fun getItem() = LoginLinkItemModel(
        description = configuration.memberExternalAccountMessage(context),
        buttonText = if (isButtonEnabled()) {
            configuration.memberExternalAccountButtonText(context) ?: ""
        }
        else ""
    )

    /**
     * Returns null when no title is configured.
     */
    fun getSectionItem(): LoginSectionItemModel? {
        return configuration.memberExternalAccountTitle(context)
            ?.let { title -> LoginSectionItemModel(title) }
    }

    fun isButtonEnabled(): Boolean = configuration.memberExternalAccountButtonEnabled()

    fun isEnabled(): Boolean {
        return configuration.memberExternalAccountURL() != null
    }

}
