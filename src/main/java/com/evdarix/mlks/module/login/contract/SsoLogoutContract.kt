/*
 * Splits the browser logout between two sides. The screen opens the logout page and shows loading,
 * errors and the outcome. The view model supplies the page's address as a Single and records the
 * result, or an expired session, as a Completable.
 */
package com.evdarix.mlks.module.login.contract

import android.net.Uri
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The browser (OAuth2) logout: the logout page's address, then the redirect's result.
 */
interface SsoLogoutContract {

    interface View {
        fun goToBack()
        fun goToBackWithResult(hasSucceed: Boolean)
        fun onCancelClicked()
        fun onLogoutResult(resultUri: Uri?)
        fun onLogoutSucceed()
        fun showLoading()
        fun onLogoutStart()
        fun openUrl(url: String)
        fun showErrorMessage(throwable: Throwable)
    }

    interface ViewModel {
        val logoutFormUrl: Single<String>
        fun logoutOnSessionExpired(throwable: Throwable): Completable
        fun onLogoutResult(hasSucceed: Boolean): Completable
    }
}
