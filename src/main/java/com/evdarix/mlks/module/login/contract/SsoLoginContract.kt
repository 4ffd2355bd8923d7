/*
 * Splits the browser login between two sides. The screen opens the form's address and shows
 * loading, errors and the result. The view model supplies that address as a Single and handles the
 * redirect's Uri as a Completable.
 */
package com.evdarix.mlks.module.login.contract

import android.net.Uri
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The browser (OAuth2) login: the form's address, then the redirect's result.
 */
interface SsoLoginContract {

    interface View {
        fun onCancelClicked()
        fun showLoading()
        fun goToBack()
        fun goToBackWithResult(hasSucceed: Boolean)
        fun openUrl(url: String)
        fun onLoginResult(resultUri: Uri?)
        fun onLoginStart(externalParameters: String?)
        fun onLoginSucceed()
        fun showErrorMessage(throwable: Throwable)
    }

    interface ViewModel {
        fun getLoginFormUrl(externalParameters: String?): Single<String>
        fun onLoginResult(resultUri: Uri?): Completable
    }
}
