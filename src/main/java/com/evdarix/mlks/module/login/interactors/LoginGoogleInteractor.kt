/*
 * Supplies the login screen's account-selection and restore-purchases items from fixed string
 * resources. Two configuration flags decide whether each one applies. Both link items share the
 * same description text and differ only in their button label.
 */
package com.evdarix.mlks.module.login.interactors

import android.content.Context
import com.evdarix.mlks.R
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.module.login.models.LoginLinkItemModel
import com.evdarix.mlks.module.login.models.LoginSectionItemModel

class LoginGoogleInteractor(
    val context: Context,
    val rootActivity: KSRootActivity,
    val configuration: KSConfiguration
) {

    fun getAccountSelectionSectionItem(): LoginSectionItemModel {
        // The title does not depend on configuration; only the flags below are configurable.
        return LoginSectionItemModel(title = context.getString(R.string.ks_account_login_restore_title))
    }

    fun getRestorePurchasesItem(): LoginLinkItemModel {
        // Arguments are positional: description first, then button text.
        return LoginLinkItemModel(
            context.getString(R.string.ks_account_login_restore_text),
            context.getString(R.string.ks_purchases_restore)
        )
    }

    fun getSelectAccountItem(): LoginLinkItemModel {
        return LoginLinkItemModel(
            description = context.getString(R.string.ks_account_login_restore_text),
            buttonText = context.getString(R.string.ks_account_login_restore_button_text)
        )
    }

    fun isAccountSelectionEnabled(): Boolean {
        return configuration.kioskEnableAccountSelection()
    }

    fun isRestorePurchasesAllowed(): Boolean = configuration.kioskAllowPurchasesRestore()

}
