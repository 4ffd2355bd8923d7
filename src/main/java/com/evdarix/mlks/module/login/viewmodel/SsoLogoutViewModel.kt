/*
 * Handles logout and expired sessions for single sign-on. logoutOnSessionExpired tries to refresh
 * the member token; an HTTP 400 from that refresh triggers a local logout, and any other failure
 * is passed on. onLogoutResult takes the logout form's outcome: on success it calls the logout
 * API, ignores that call's failure and then logs out locally; otherwise it emits
 * CancellationException.
 */
package com.evdarix.mlks.module.login.viewmodel

import com.evdarix.lib.mlkc.dependencies.repository.ILoginRepository
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.module.login.contract.SsoLogoutContract
import com.evdarix.networking.v5.repository.ICredentialsRepository
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import java.util.concurrent.CancellationException
import retrofit2.HttpException

class SsoLogoutViewModel(val credentialsRepository: ICredentialsRepository,
                         val loginRepository: ILoginRepository
) : SsoLogoutContract.ViewModel {

    companion object {
        val TAG = SsoLogoutViewModel::class.java.simpleName

        /**
         * Only tokenThrowable decides the outcome; throwable appears only in the log. A non-HTTP
         * error casts to null, fails the 400 check and is re-emitted.
         */
        private fun logoutIfSessionExpired(throwable: Throwable, model: SsoLogoutViewModel, tokenThrowable: Throwable): CompletableSource {
            return if ((tokenThrowable as? HttpException)?.code() == 400) {
                Log.d(TAG, "isSessionExpired: refreshMember: error: 400 - $throwable")
                model.loginRepository.logout()
            } else Completable.error(tokenThrowable)
        }

        private fun logoutAfterResult(model: SsoLogoutViewModel, isLogoutCompleted: Boolean): Completable {
            return if (isLogoutCompleted) {
                Log.d(TAG, "onLogoutResult: logoutFromApi")
                // onErrorComplete turns an API failure into completion after it is logged, so the
                // local logout through loginRepository still runs and the "delete stored value"
                // log appears in both cases.
                model.credentialsRepository.logoutFromApi()
                        .doOnError { logLogoutApiError(it) }
                        .onErrorComplete()
                        .doOnComplete { logDeleteStoredValue() }
                        .andThen(model.loginRepository.logout())
            } else {
                Log.d(TAG, "onLogoutResult: logout has been cancelled")
                Completable.error(CancellationException())
            }
        }

        private fun logLogoutApiError(it: Throwable) {
            Log.e(TAG, "logout: logoutFromApi: error: $it")
        }

        private fun logDeleteStoredValue() {
            Log.d(TAG, "logout: delete stored value")
        }
    }

    override val logoutFormUrl: Single<String>
        get() = credentialsRepository.getLogoutUrl()

    override fun logoutOnSessionExpired(throwable: Throwable): Completable {
        Log.d(TAG, "isSessionExpired: error: 401 - try to refresh token")
        // ignoreElement discards the refreshed token, so a successful refresh simply completes
        // without logging out.
        return credentialsRepository.refreshMemberToken()
                .ignoreElement()
                .onErrorResumeNext { logoutIfSessionExpired(throwable, this, it) }
    }

    /**
     * Wrapping the flag in a Single delays building the logout chain until subscription.
     */
    override fun onLogoutResult(hasSucceed: Boolean): Completable = Single.just(hasSucceed)
            .flatMapCompletable { logoutAfterResult(this, it) }
}
