/*
 * Base rights repository that reads and observes rights through the injected store and can clear
 * the store's update and sync timestamps. It also implements the compiled-rights refresh: rights
 * are fetched through RemoteV4Repository, saved by KCRightManager, and then the last-update time
 * is stamped. Subclasses decide when and which refresh runs.
 */
package com.evdarix.dependencyinjection.repository.rights

import com.evdarix.dependencyinjection.manager.KCRightManager
import com.evdarix.dependencyinjection.repository.remoteV4.RemoteV4Repository
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.dependencies.repository.rights.IRightsRepository
import com.evdarix.lib.mlkc.dependencies.stores.rights.IRightsStore
import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.networking.IApiConfiguration
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

abstract class BaseRightsRepository(
    val kcContext: KCContext,
    val apiConfiguration: IApiConfiguration,
    val rightsStore: IRightsStore
) : IRightsRepository {

    ////////////////////////////////
    // FUNCTIONS
    ////////////////////////////////

    override fun getRights(): Single<List<KCRight>?> {
        return rightsStore.getRights()
    }

    override fun invalidate(): Completable {
        // Both deletions run only on subscription, last-update first and then last-sync.
        return Completable.create { emitter ->
            rightsStore.deleteLastUpdateAt()
            rightsStore.deleteLastSyncAt()
            emitter.onComplete()
        }
    }

    override fun observeOnRightsChanges(): Observable<List<KCRight>> {
        return rightsStore.observeOnRightsChanges()
    }

    ////////////////////////////////
    // RIGHTS REFRESHER
    ////////////////////////////////


    override fun refreshCompiledRights(): Completable {
        // The side effects run only on success. A network or unwrap error propagates and leaves
        // the timestamp untouched. Unlike the raw-rights path, no event is emitted.
        return RemoteV4Repository.getCompiledRights(apiConfiguration, kcContext)
            .doOnSuccess {
                // The response is saved before the timestamp is stamped. If saving throws, RxJava
                // turns that into an error and the last-update time stays unchanged.
                KCRightManager.saveCompiledResponseToDB(it)
                rightsStore.updateLastUpdateAtToNow()
            }
            .ignoreElement()
    }

}
