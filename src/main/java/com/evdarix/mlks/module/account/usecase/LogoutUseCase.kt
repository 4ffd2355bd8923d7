/*
 * Logs a member out by calling the API logout first and then the local logout from the login
 * repository. An API failure is logged and swallowed, so the local logout still runs.
 */
package com.evdarix.mlks.module.account.usecase

import com.evdarix.lib.mlkc.dependencies.repository.ILoginRepository
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.module.login.viewmodel.SsoLogoutViewModel
import com.evdarix.networking.v5.repository.ICredentialsRepository

import io.reactivex.Completable

class LogoutUseCase(
    val credentialsRepository: ICredentialsRepository,
    val loginRepository: ILoginRepository,
) {

    fun logoutMemberV5(): Completable {
        return credentialsRepository.logoutFromApi()
            .doOnError { logLogoutError(it) }
            .onErrorComplete()
            .doOnComplete { logStoredValueDeleted() }
            .andThen(loginRepository.logout())
    }

    companion object {
        private fun logLogoutError(error: Throwable) {
            Log.e(SsoLogoutViewModel.TAG, "logout: logoutFromApi: error: $error")
        }

        private fun logStoredValueDeleted() {
            Log.d(SsoLogoutViewModel.TAG, "logout: delete stored value")
        }
    }
}
