/*
 * Keeps the connected member in the store and refreshes it from the v5 member service in two
 * tiers. A full synchronize-then-fetch runs once syncAt has passed, and a fetch alone runs once
 * only refreshAt has passed. refreshMember wraps that process in one shared stream held in
 * refreshCompletable, so subscribers that arrive while it runs join the same run. The field is
 * cleared when a subscriber terminates or is disposed, so the next call starts a new run. Fetched
 * user information becomes a new KCMember that carries only the id and the extra data.
 */
package com.evdarix.dependencyinjection.repository.member

import com.evdarix.lib.mlkc.dependencies.managers.device.IDateManager
import com.evdarix.lib.mlkc.dependencies.repository.member.IMemberRepository
import com.evdarix.lib.mlkc.dependencies.stores.member.IMemberStore
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.networking.v5.api.service.MemberService
import com.evdarix.networking.v5.model.dto.user.UserInformationResponse
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import retrofit2.HttpException

class MemberV5Repository(
    val dateManager: IDateManager,
    val memberService: MemberService,
    val memberStore: IMemberStore
) : IMemberRepository {

    /**
     * Null while no refresh is running. It is read and written only inside blocks synchronized on
     * this repository.
     */
    private var refreshCompletable: Completable? = null

    override fun observeOnConnectionChanges(): Observable<KCMember> {
        return memberStore.observeOnConnectedMemberChanges()
    }

    override val authenticatedMember: Maybe<KCMember>
        get() = refreshMember().andThen(memberStore.getConnectedMember())

    override fun setAuthenticatedMember(member: KCMember?): Completable {
        return if (member != null) {
            memberStore.saveConnectedMember(member)
        } else {
            memberStore.deleteConnectedMember()
        }
    }

    // Shares a single running refresh between concurrent subscribers
    override fun refreshMember(): Completable = Completable.defer {
        synchronized(this@MemberV5Repository) {
            if (refreshCompletable == null) {
                // share() makes the first subscriber start refreshMemberProcess and lets later
                // subscribers receive the same completion or error. The callbacks sit after share,
                // so they run per subscriber and reset the field for the next call.
                refreshCompletable = refreshMemberProcess().toObservable<Any>().share().ignoreElements()
                    .doOnTerminate { synchronized(this@MemberV5Repository) { refreshCompletable = null } }
                    .doOnDispose { synchronized(this@MemberV5Repository) { refreshCompletable = null } }
            }
            refreshCompletable!!
        }
    }

    fun refreshMemberProcess(): Completable = Completable.defer {
        // Both dates are read at subscription because of defer, not when refreshMemberProcess is
        // called.
        val lastSync = memberStore.syncAt
        val lastRefresh = memberStore.refreshAt

        // The sync check comes first. When both dates have passed, only this branch runs, and it
        // fetches the member as well, so no second request is made.
        if (!dateManager.isAfterCurrentDate(lastSync)) {
            memberService.synchronizeUser()
                .andThen(refreshMemberFromApi())
                .doOnComplete { memberStore.updateLastSyncAtToNow() }
                .doOnError { throwable ->
                    if (throwable is HttpException && throwable.code() == 501) {
                        // An HTTP 501 still stamps the sync time, so the call is not retried until
                        // the next due time. The error still propagates to subscribers.
                        memberStore.updateLastSyncAtToNow()
                    }
                }
        } else if (!dateManager.isAfterCurrentDate(lastRefresh)) {
            refreshMemberFromApi()
                .doOnError { throwable ->
                    if (throwable is HttpException && throwable.code() == 501) {
                        // As in the sync branch, a 501 records the update time but still fails the
                        // refresh.
                        memberStore.updateLastUpdateAtToNow()
                    }
                }
        } else {
            Completable.complete()
        }
    }

    override fun invalidate(): Completable {
        // Both timestamps are deleted on subscription, before completion, so the next
        // refreshMember runs the full synchronize branch.
        return Completable.create { emitter ->
            memberStore.deleteLastUpdateAt()
            memberStore.deleteLastSyncAt()
            emitter.onComplete()
        }
    }

    override fun logout(): Completable {
        // Logout here only removes the stored member; credentials and timestamps are left as they
        // are.
        return setAuthenticatedMember(null)
    }

    fun refreshMemberFromApi(): Completable {
        return memberService.getUserInformation().flatMapCompletable { memberFromApi ->
            memberStore.saveConnectedMember(convertMemberFromApiToStore(memberFromApi))
        }
    }

    fun convertMemberFromApiToStore(memberFromApi: UserInformationResponse): KCMember {
        // A fresh KCMember is built each time, so any field other than mid and rawInfo keeps the
        // value KCMember() gives it, not the previously stored member's value.
        val memberFromStore = KCMember()

        memberFromStore.mid = memberFromApi.id
        memberFromStore.rawInfo = memberFromApi.extra

        return memberFromStore
    }
}
