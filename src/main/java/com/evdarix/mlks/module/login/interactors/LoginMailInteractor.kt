/*
 * Drives the identifier/password login form. It decides which fields to show from the configured
 * login method and runs the login call that matches that method. V5 password login goes through
 * LoginUseCase, bracketed by AUTHENTICATE_MEMBER events emitted on RemoteV4Repository, and shows
 * an error popup on any failure. The V4 methods hand off to KSActionsUtils.loginMember. The V5
 * success callback is empty, so nothing in this class reacts to a successful login.
 */
package com.evdarix.mlks.module.login.interactors

import android.annotation.SuppressLint
import com.evdarix.dependencyinjection.repository.remoteV4.RemoteV4Repository
import com.evdarix.lib.mlkc.model.authentication.IAuthConfiguration
import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.lib.mlkc.operations.base.KCOperation
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.module.login.models.LoginMailItemModel
import com.evdarix.mlks.module.login.usecase.LoginUseCase
import com.evdarix.mlks.utils.KSActionsUtils
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class LoginMailInteractor(
    val rootActivity: KSRootActivity,
    private val authConfiguration: IAuthConfiguration,
    private val loginUseCase: LoginUseCase
) {

    val TAG = LoginMailInteractor::class.java.simpleName

    fun getLoginMethod(): LoginMethod {
        return authConfiguration.loginMethod
    }

    fun getLoginItem(): LoginMailItemModel {
        // OAUTH2_V5 hides the identifier field. Only the password methods show the password field.
        return LoginMailItemModel(
            isIdentifierEnabled = authConfiguration.loginMethod != LoginMethod.OAUTH2_V5,
            isPasswordEnabled = isPasswordEnabled(),
            isDescriptionEnabled = isPasswordEnabled(),
            isResetPasswordEnabled = isResetPasswordEnabled()
        )
    }

    /**
     * Falls back to an empty string when no URL is set; isResetPasswordEnabled is the check for
     * whether a link exists.
     */
    fun getResetPasswordUrl(): String {
        return authConfiguration.forgotPasswordUrl ?: ""
    }

    fun isPasswordEnabled(): Boolean {
        // Example: LOGIN_PASSWORD_V4 or LOGIN_PASSWORD_V5 gives true. OAUTH2_V5 gives false and
        // also hides the identifier. Any other method shows the identifier only.
        return authConfiguration.loginMethod == LoginMethod.LOGIN_PASSWORD_V4 || authConfiguration.loginMethod == LoginMethod.LOGIN_PASSWORD_V5
    }

    fun isResetPasswordEnabled(): Boolean {
        return authConfiguration.forgotPasswordUrl != null
    }

    /**
     * The returned Disposable is dropped, so this login is not tied to any lifecycle and cannot be
     * cancelled from here.
     */
    @SuppressLint("CheckResult")
    fun loginWithPasswordV5(login: String, password: String) {
        // Whitespace-only input counts as blank. Rejected input returns before any event is
        // emitted, so no STARTED event appears for it.
        if (login.isBlank() || password.isBlank()) {
            rootActivity.showMessage(
                rootActivity.getString(R.string.ks_core_popup_error_title),
                rootActivity.getString(R.string.ks_core_popup_fail_authentication_text)
            )
            return
        }

        // Order is STARTED, then the login, then SUCCEEDED, which is emitted only after the login
        // completes. An error from any step emits an error event and is then re-raised, so the
        // subscriber still sees it. If emitError itself fails, that error reaches the subscriber
        // instead.
        RemoteV4Repository.emitEvent(operation = KCOperation.AUTHENTICATE_MEMBER, status = KcOperationStatus.STARTED)
            .andThen(loginUseCase.loginMemberV5(login, password))
            .andThen(RemoteV4Repository.emitEvent(operation = KCOperation.AUTHENTICATE_MEMBER, status = KcOperationStatus.SUCCEEDED))
            .onErrorResumeNext {
                RemoteV4Repository.emitError(operation = KCOperation.AUTHENTICATE_MEMBER, it)
                    .andThen(Completable.error(it))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                },
                { throwable ->
                    if (throwable is HttpException) {
                        // HTTP failures also log the status code and the raw response.
                        Log.e("Login failed with HttpException",
                            "code :: ${throwable.code()}  || message :: ${throwable.message()} || response :: ${throwable.response()}")
                    }
                    else {
                        Log.e(
                            "Login failed with Exception",
                            "message :: ${throwable.message}"
                        )
                    }

                    // The user sees the same popup whatever the cause of the failure.
                    rootActivity.showMessage(
                        R.string.ks_core_popup_error_title,
                        R.string.ks_core_popup_fail_authentication_text
                    )
                }
            )
    }

    fun loginWithPasswordV4(identifier: String, password: String) {
        KSActionsUtils.loginMember(rootActivity, identifier, password)
    }

    fun loginWithSubscriberNumberV4(identifier: String) {
        // Subscriber-number login reuses the password login with an empty password.
        KSActionsUtils.loginMember(rootActivity, identifier, "")
    }

}
