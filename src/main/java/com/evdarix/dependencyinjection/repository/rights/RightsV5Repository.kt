/*
 * Keeps locally stored rights current by reading the stored sync and refresh times and choosing
 * one of three paths: do nothing, refetch rights, or synchronize on the server first and then
 * refetch. Fetched member and device rights are mapped to store models, merged, and written
 * through resetRights. The result of that write is published as a COMPILE_RIGHTS event.
 * refreshRights wraps the whole process so that callers arriving while it runs share one run.
 */
package com.evdarix.dependencyinjection.repository.rights

import com.evdarix.dependencyinjection.model.EventOperation
import com.evdarix.dependencyinjection.utils.RightsUtils
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.dependencies.managers.device.IDateManager
import com.evdarix.lib.mlkc.dependencies.stores.member.IMemberStore
import com.evdarix.lib.mlkc.dependencies.stores.rights.IRightsStore
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.lib.mlkc.operations.base.KCOperation
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus
import com.evdarix.networking.IApiConfiguration
import com.evdarix.networking.v5.api.service.RightsService
import com.evdarix.networking.v5.model.dto.TokenType
import com.evdarix.networking.v5.model.dto.rights.RightResponse

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

internal class RightsV5Repository constructor(
    kcContext: KCContext,
    apiConfiguration: IApiConfiguration,
    val rightsService: RightsService,
    rightsStore: IRightsStore,
    val memberStore: IMemberStore,
    val dateManager: IDateManager,
    val operationStatusSubject: PublishSubject<EventOperation>
) :
    BaseRightsRepository(kcContext, apiConfiguration, rightsStore) {

    /**
     * Holds the refresh that is running now. It is cleared on terminate or dispose so that the
     * next call starts a fresh run.
     */
    private var sharedRefresh: Completable? = null

    /**
     * With a member, each right gets that member's mid as its accountMid. Without one, accountMid
     * stays null, as for device rights.
     */
    fun convertRightsFromApiToStore(rightsFromApi: List<RightResponse>, member: KCMember? = null): List<KCRight> =
        when (member) {
            null -> RightsUtils.toDaoList(rightsFromApi)
            else -> RightsUtils.toDaoList(rightsFromApi, member.mid)
        }


    fun getRightsForDevice(): Single<List<KCRight>> = rightsService.getRights(TokenType.DEVICE)
        .map { rightsResponse ->
            convertRightsFromApiToStore(rightsResponse.rights)
        }


    /**
     * If no member is connected, the Maybe is empty and the result becomes an empty list. The zip
     * in refreshRightsFromApi therefore still receives a value from both sources.
     */
    fun getRightsForMember(): Single<List<KCRight>> = memberStore.getConnectedMember()
        .flatMap { member ->
            rightsService
                .getRights(TokenType.MEMBER)
                .map { response -> convertRightsFromApiToStore(response.rights, member) }
                .toMaybe()
        }
        .switchIfEmpty(Single.just(listOf()))


    /**
     * Member rights come first in the combined list. If either fetch fails, the zip fails, nothing
     * is written, and FAILED is emitted.
     */
    fun refreshRightsFromApi(): Completable = Single.zip(
        getRightsForMember(),
        getRightsForDevice(),
        BiFunction { memberRights: List<KCRight>, deviceRights: List<KCRight> -> memberRights + deviceRights }
    )
        .flatMapCompletable { rightsDao -> rightsStore.resetRights(rightsDao) }
        .doOnComplete {
            operationStatusSubject.onNext(
                EventOperation(
                    KCOperation.COMPILE_RIGHTS,
                    KcOperationStatus.SUCCEEDED
                )
            )
        }
        .doOnError {
            operationStatusSubject.onNext(
                EventOperation(
                    KCOperation.COMPILE_RIGHTS,
                    KcOperationStatus.FAILED
                )
            )
        }

    fun synchronizeRights(): Completable {
        // isEmpty is true when no member is connected, and the server synchronization is then
        // skipped.
        return memberStore.getConnectedMember().isEmpty
            .flatMapCompletable { isNotLogged ->
                when {
                    isNotLogged -> Completable.complete()
                    else -> rightsService.synchronizeRights()
                }
            }
    }

    override fun refreshRights(): Completable {
        // defer makes the check and assignment happen at subscription time, not when refreshRights
        // is called.
        return Completable.defer {
            // Share one running refresh between concurrent subscribers
            if (sharedRefresh == null) {
                // share lets subscribers that arrive mid-run attach to the same upstream
                // subscription instead of starting a second process.
                sharedRefresh = refreshRightsProcess()
                    .toObservable<Any>()
                    .share()
                    .ignoreElements()
                    .doOnTerminate {
                        sharedRefresh = null
                    }.doOnDispose {
                        sharedRefresh = null
                    }
            }
            sharedRefresh!!
        }
    }

    /**
     * The stored times are read at subscription, so each run sees the latest values.
     */
    fun refreshRightsProcess(): Completable = Completable.defer {
        val lastSyncAt = rightsStore.getSyncAt()
        val refreshAt = rightsStore.getRefreshAt()

        when {
            // When isAfterCurrentDate is true for both times, nothing happens. When it is true
            // only for the sync time, rights are only refetched. Otherwise the server sync runs,
            // then the refetch.
            dateManager.isAfterCurrentDate(lastSyncAt) -> {
                when {
                    dateManager.isAfterCurrentDate(refreshAt) -> {
                        Completable.complete()
                    }
                    else -> {
                        refreshRightsFromApi()
                    }
                }
            }
            else -> {
                synchronizeRights()
                    .andThen(refreshRightsFromApi())
                    .doOnComplete {
                        // The sync time is updated only after both steps complete. A failure
                        // leaves it unchanged, so the next call repeats the synchronization.
                        rightsStore.updateLastSyncAtToNow()
                    }

            }
        }
    }

}
