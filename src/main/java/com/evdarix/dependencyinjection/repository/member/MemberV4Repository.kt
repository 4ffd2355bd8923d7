/*
 * Keeps the connected member in the member store and, for the v4 API, re-authenticates it with its
 * stored login and decrypted password once the refresh date has passed. authenticatedMember always
 * runs refreshMember before reading the store, so callers see the member as it is after any
 * re-authentication or logout. Specific v4 error codes from that re-authentication hand off to the
 * login repository's logout through the DI module. logout here only clears the stored member and
 * then asks the context to refresh invalidated contents.
 */
package com.evdarix.dependencyinjection.repository.member

import com.evdarix.dependencyinjection.DIModule
import com.evdarix.dependencyinjection.repository.remoteV4.RemoteV4Repository
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.dependencies.managers.device.IDateManager
import com.evdarix.lib.mlkc.dependencies.repository.member.IMemberRepository
import com.evdarix.lib.mlkc.dependencies.stores.member.IMemberStore
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.networking.v4.configuration.IApiV4Configuration
import com.evdarix.networking.v4.model.dto.base.NetworkErrorResponseV4
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class MemberV4Repository(
    val apiConfiguration: IApiV4Configuration,
    val dependencies: DIModule,
    val kcContext: KCContext,
    val memberStore: IMemberStore,
    val dateManager: IDateManager
) : IMemberRepository {

    override fun observeOnConnectionChanges(): Observable<KCMember> {
        return memberStore.observeOnConnectedMemberChanges()
    }

    /**
     * Each read builds a new chain. It is empty when no member is stored, including after a
     * refresh that ended in logout.
     */
    override val authenticatedMember: Maybe<KCMember>
        get() = refreshMember().andThen(memberStore.getConnectedMember())

    override fun setAuthenticatedMember(member: KCMember?): Completable {
        // Passing null removes the connected member instead of saving one.
        return if (member != null) {
            memberStore.saveConnectedMember(member)
        } else {
            memberStore.deleteConnectedMember()
        }
    }

    /**
     * Nothing happens while refreshAt is still in the future, as read at each subscription (the refresh loop
     * subscribes again every few seconds). With no connected member, the empty
     * Maybe completes without authenticating. Errors other than the listed codes are swallowed, so
     * only logout can make this fail.
     */
    override fun refreshMember(): Completable = Completable.defer {
        val expirationCompletable: Completable = if (dateManager.isAfterCurrentDate(memberStore.refreshAt)) {
            Completable.complete()
        } else {
            memberStore.getConnectedMember()
                .flatMapSingleElement {
                    // The credentials come from the stored member, and the password is decrypted
                    // with the Android context on each attempt.
                    RemoteV4Repository.authenticateMember(
                        apiConfiguration,
                        it.login,
                        it.decryptPassword(kcContext.androidContext),
                        kcContext
                    )
                }
                .flatMapCompletable {
                    // The authentication result itself is discarded; a success only records the
                    // current time in the store.
                    memberStore.updateLastUpdateAtToNow()
                    Completable.complete()
                }.onErrorResumeNext {
                    // Errors that are not NetworkErrorResponseV4, and v4 errors with other codes,
                    // complete normally, so a failed refresh leaves the stored member as it was.
                    if (it is NetworkErrorResponseV4) {
                        // These error codes mean the member account can no longer be used
                        when (it.errorCode) {
                            -42211,
                            -42204,
                            -42203 -> dependencies.loginRepository.logout()
                            else -> Completable.complete()
                        }
                    } else {
                        Completable.complete()
                    }
                }
        }
        expirationCompletable
    }

    override fun invalidate(): Completable {
        // fromAction defers the deletion until subscription, so calling invalidate without
        // subscribing deletes nothing.
        return Completable.fromAction { memberStore.deleteLastUpdateAt() }
    }

    override fun logout(): Completable {
        // The deletion runs on the io scheduler. refreshInvalidatedContents runs only after the
        // deletion succeeds, so a failed delete leaves the context untouched.
        return memberStore.deleteConnectedMember().subscribeOn(Schedulers.io())
            .doOnComplete {
                kcContext.refreshInvalidatedContents()
            }
    }
}
