package com.evdarix.mlks.module.login.contract

import com.evdarix.mlks.module.abstracts.BaseContract
import com.evdarix.mlks.module.login.models.LoginItemModel

/**
 * The login screen: a list of items (the form, account links, Google restore, support).
 */
interface LoginContract {

    interface View : BaseContract.View {
        fun hideKeyboard()
        fun restorePurchase()
        fun showLogin(loginItemsModels: List<LoginItemModel>)
        fun goToMailClient()
        fun goToUrl(url: String)
        fun showAccountSelection()
        fun goToSsoLogin()
    }

    interface Presenter : BaseContract.Presenter {
        fun onLoginClicked(identifier: String?, password: String?)
    }
}
