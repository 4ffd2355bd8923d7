/*
 * Logs the stored main member in again through the V5 password login when the configured method is
 * LOGIN_PASSWORD_V5. It reads the authenticated main member's login and decrypted password from
 * Realm and closes the Realm. If both values are present, it builds a LoginUseCase from the
 * application's dependencies and subscribes on the io scheduler.
 * refreshRepository.migrationIsRunning is set before the call and cleared on success or on error.
 * With no stored member, login or password, nothing happens and the flag is left alone.
 */
package com.evdarix.mlks.module.login.usecase

import android.annotation.SuppressLint
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.authentication.IAuthConfiguration
import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.core.KSApplication
import io.reactivex.schedulers.Schedulers

class MigrateLoginPasswordV4toV5UseCase(private val application: KSApplication,
                                         private val authConfiguration: IAuthConfiguration ) {

    /**
     * The Disposable is discarded, so the login runs fire-and-forget and cannot be cancelled from
     * here.
     */
    @SuppressLint("CheckResult")
    fun migrateIfNeeded() {
        if(authConfiguration.loginMethod == LoginMethod.LOGIN_PASSWORD_V5) {
            // The Realm is opened on the calling thread and closed before the network call, so
            // nothing from it is used inside the subscription.
            val realm = Utils.getRealmInstance()
            val member = realm.where(KCMember::class.java)
                    .equalTo(KCMember::isMainMember.name, true)
                    .equalTo(KCMember::isAuthenticated.name, true)
                    .findFirst()
            // Read before the realm closes, while the member is still managed.
            val login = member?.login
            val password = member?.decryptPassword(application)
            realm.close()

            if(login != null) {
                if(password != null) {

                    with(application.dependencies) {
                        // Set before subscribing so that it stays true for the whole login. Both
                        // subscribe callbacks reset it.
                        application.dependencies.refreshRepository.migrationIsRunning = true
                        LoginUseCase(
                            credentialsRepository,
                            memberRepository,
                            rightsRepository)
                    } .loginMemberV5(login, password)
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                application.dependencies.refreshRepository.migrationIsRunning = false

                                Log.d(LOG_TAG, "finished With Success")

                            }) { throwable ->
                                application.dependencies.refreshRepository.migrationIsRunning = false

                                Log.e(LOG_TAG, "finished With Error :: ${throwable.message}")
                            }
                }
            }
        }
    }

    // region Companion

    companion object {
        private const val LOG_TAG = "MigrateLoginPasswordV4toV5UseCase"
    }

    // endregion
}
