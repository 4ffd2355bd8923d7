/*
 * Decides whether the stored login state is consistent and runs the member logout sequence as
 * RxJava streams. isMemberConnectionValid checks, for OAuth2 v5 only, that the stored credentials
 * and the stored connected member are either both present or both absent. logoutOnFirstRequest
 * waits for the first logout trigger and then runs logout once. observeOnAutoLogout keeps
 * resubscribing to it. logout runs its steps strictly in sequence, and any failure is reported as
 * an error event before it is rethrown.
 */
package com.evdarix.dependencyinjection.repository

import com.evdarix.dependencyinjection.repository.remoteV4.IEventsRepository
import com.evdarix.lib.mlkc.dependencies.repository.ILoginRepository
import com.evdarix.lib.mlkc.dependencies.repository.member.IMemberRepository
import com.evdarix.lib.mlkc.dependencies.repository.rights.IRightsRepository
import com.evdarix.lib.mlkc.dependencies.stores.member.IMemberStore
import com.evdarix.lib.mlkc.model.authentication.IAuthConfiguration
import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.lib.mlkc.operations.base.KCOperation
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus
import com.evdarix.networking.v5.store.ICredentialsStore
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoginRepository(
    val logoutObservable: Observable<Boolean>,
    val authConfiguration: IAuthConfiguration,
    val credentialsStore: ICredentialsStore,
    val memberStore: IMemberStore,
    val eventsRepository: IEventsRepository,
    val memberRepository: IMemberRepository,
    val rightsRepository: IRightsRepository
) : ILoginRepository {

    val TAG = LoginRepository::class.java.simpleName

    override fun isMemberConnectionValid(): Single<Boolean> {
        // Only OAUTH2_V5 is checked; every other login method reports a valid connection without
        // reading any store.
        return when (authConfiguration.loginMethod) {
            LoginMethod.OAUTH2_V5 -> {
                // The connection is valid when stored credentials and connected member agree
                val checkMemberConnectionSingle: Single<Boolean> = Single.defer {
                    // Because of defer, both stores are read on each subscription. A missing
                    // credential becomes false, and a present one counts only if its access token
                    // is non-empty.
                    val credentialsExists: Single<Boolean> =
                        credentialsStore.getTokenCredentialsForMember()
                            .map { it.accessToken.isNotEmpty() }
                            .toSingle(false)

                    val memberExists: Single<Boolean> = memberStore.getConnectedMember()
                        .map { true }
                        .toSingle(false)

                    // concatWith subscribes to the two Singles in order, so the list always holds
                    // two items with credentials first. For example, a token with no member gives
                    // [true, false], which is invalid, while neither gives [false, false], which
                    // is valid.
                    credentialsExists
                        .concatWith(memberExists)
                        .toList()
                        .map { it[0] == it[1] }
                }
                checkMemberConnectionSingle
            }
            else -> Single.just(true)
        }
    }

    override fun logout(): Completable {
        // Each andThen step starts only after the previous one completes. A failure anywhere skips
        // the remaining steps, including the SUCCEEDED event, and goes to onErrorResumeNext, which
        // emits the error event and then fails with the same throwable.
        return eventsRepository.emitEvent(
            KCOperation.LOGOUT_MEMBER,
            KcOperationStatus.STARTED
        ).andThen(memberRepository.logout())
            .andThen(
                when (authConfiguration.loginMethod) {
                    // Stored credentials are removed only for the two v5 login methods.
                    LoginMethod.OAUTH2_V5, LoginMethod.LOGIN_PASSWORD_V5 -> {
                        credentialsStore.deleteCredentialsForMember()
                    }
                    else -> Completable.complete()
                }
            )
            .andThen(rightsRepository.invalidate())
            .andThen(rightsRepository.refreshRights())
            .andThen(
                eventsRepository.emitEvent(
                    KCOperation.LOGOUT_MEMBER,
                    KcOperationStatus.SUCCEEDED
                )
            )
            .onErrorResumeNext { throwable ->
                eventsRepository.emitError(
                    KCOperation.LOGOUT_MEMBER,
                    throwable
                ).andThen(Completable.error(throwable))
            }
    }

    fun logoutOnFirstRequest(): Completable {
        // The negated connection check is emitted ahead of logoutObservable, so an invalid
        // connection at subscription triggers logout at once. After that, only a true from
        // logoutObservable does. firstElement takes one trigger only. If the source completes with
        // no true, this completes without logging out.
        return logoutObservable
            .startWith(isMemberConnectionValid().map { !it }.toObservable())
            .filter { it }
            .firstElement()
            .flatMapCompletable {
                logout()
            }
    }

    /**
     * Loops until disposed: each finished logout waits the interval, then resubscribes. Errors
     * wait the interval too, then become completion, so a failed logout also restarts the loop.
     */
    override fun observeOnAutoLogout(): Completable {
        return logoutOnFirstRequest()
            .delay(logoutDispatchIntervalInMs, TimeUnit.MILLISECONDS, Schedulers.computation(), true)
            .onErrorComplete()
            .repeat()
    }

    /**
     * The interval is fixed at 1000 ms and is read each time observeOnAutoLogout builds its chain.
     */
    val logoutDispatchIntervalInMs: Long
        get() = 1000
}
