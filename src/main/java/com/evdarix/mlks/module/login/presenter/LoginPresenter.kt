/*
 * Builds the login screen as one flat list of item models and routes its clicks. Each getter asks
 * an interactor which sections are enabled, fetches their items and attaches click lambdas that
 * call back into the view or into onLoginClicked. updateView joins the login, external account,
 * Google and support items in that order and hands them to the view, and onViewCreated calls it
 * after the base presenter's own setup. Login clicks are dispatched by the login method that the
 * mail interactor reports.
 */
package com.evdarix.mlks.module.login.presenter

import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.module.abstracts.BasePresenter
import com.evdarix.mlks.module.login.contract.LoginContract
import com.evdarix.mlks.module.login.interactors.LoginExternalInteractor
import com.evdarix.mlks.module.login.interactors.LoginGoogleInteractor
import com.evdarix.mlks.module.login.interactors.LoginMailInteractor
import com.evdarix.mlks.module.login.interactors.LoginSupportInteractor
import com.evdarix.mlks.module.login.models.LoginItemModel

class LoginPresenter(
        view: LoginContract.View,
        val externalAccountInteractor: LoginExternalInteractor,
        val googleInteractor: LoginGoogleInteractor,
        val loginInteractor: LoginMailInteractor,
        val supportInteractor: LoginSupportInteractor
) : BasePresenter<LoginContract.View>(view), LoginContract.Presenter {

    // region Login items

    val externalAccountItems: List<LoginItemModel>
        get() = if (externalAccountInteractor.isEnabled())
            /**
             * listOfNotNull drops whichever of the section header or the item is null, so an
             * enabled feature never passes a null entry to the view.
             */
            listOfNotNull(
                    externalAccountInteractor.getSectionItem(),
                    externalAccountInteractor.getItem().apply {
                        // The URL is read when the button is clicked, not when the list is built.
                        buttonClickListener = { mView.goToUrl(externalAccountInteractor.getUrl()) }
                    }
            )
        else emptyList()

    val googleAccount: List<LoginItemModel>
        get() = mutableListOf<LoginItemModel>().apply {
            // The header appears when either flag is on, so restore purchases alone still gets a
            // header, while account selection alone yields only the header.
            if (googleInteractor.isAccountSelectionEnabled() || googleInteractor.isRestorePurchasesAllowed()) {
                add(googleInteractor.getAccountSelectionSectionItem())
            }
            if (googleInteractor.isRestorePurchasesAllowed()) {
                add(googleInteractor.getRestorePurchasesItem().apply {
                    buttonClickListener = { mView.restorePurchase() }
                })
            }
        }

    val loginItem: List<LoginItemModel>
        get() = listOf(loginInteractor.getLoginItem().apply {
            // Login clicks go through onLoginClicked so that hiding the keyboard and choosing the
            // login method happen in one place.
            loginClickListener = { login, password -> onLoginClicked(login, password) }
            resetPasswordClickListener = { mView.goToUrl(loginInteractor.getResetPasswordUrl()) }
        })

    val supportItems: List<LoginItemModel>
        get() = mutableListOf<LoginItemModel>().apply {
            if (supportInteractor.isEnabled()) {
                add(supportInteractor.getSectionItem())
            }
            if (supportInteractor.isFaqEnabled()) {
                add(supportInteractor.getFaqItem().apply {
                    buttonClickListener = { mView.goToUrl(supportInteractor.getFaqUrl()) }
                })
            }
            if (supportInteractor.isMailEnabled()) {
                add(supportInteractor.getMailItem().apply { buttonClickListener = { mView.goToMailClient() } })
            }
        }

    // endregion

    // region Overiden methods

    override fun onLoginClicked(identifier: String?, password: String?) {
        mView.hideKeyboard()

        // A null identifier or password becomes an empty string before it reaches the interactor.
        // OAUTH2_V5 ignores both and opens SSO in the view, and any other method is only logged.
        when(val loginMethod = loginInteractor.getLoginMethod()) {
            LoginMethod.LOGIN_PASSWORD_V4 -> loginInteractor.loginWithPasswordV4(identifier ?: "", password ?: "")
            LoginMethod.LOGIN_PASSWORD_V5 -> loginInteractor.loginWithPasswordV5(identifier ?: "", password ?: "")
            LoginMethod.SUBSCRIBER_NUMBER_V4 -> loginInteractor.loginWithSubscriberNumberV4(identifier ?: "")
            LoginMethod.OAUTH2_V5 -> mView.goToSsoLogin()

            else -> Log.d(TAG, "onLoginClicked: unknown login method: $loginMethod")
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        updateView()
    }

    // endregion

    // region View

    fun updateView() {

        // The list order here is the display order. The getters run again on each call, so calling
        // updateView again rebuilds every item and listener.
        mView.showLogin(
                listOf(
                        loginItem,
                        externalAccountItems,
                        googleAccount,
                        supportItems
                ).flatten()
        )

    }

    // endregion

    // region Companion

    companion object {
        val TAG = LoginPresenter::class.java.simpleName
    }

    // endregion

}
