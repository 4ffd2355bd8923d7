/*
 * Chooses at subscription time whether rights need refreshing, using the stored refresh-at date
 * and the date manager. It then picks raw per-user rights or compiled rights according to a
 * settings flag. The raw path stores the response and then emits a COMPILE_RIGHTS success event
 * through RemoteV4Repository.
 */
package com.evdarix.dependencyinjection.repository.rights

import com.evdarix.dependencyinjection.manager.KCRightManager
import com.evdarix.dependencyinjection.repository.remoteV4.RemoteV4Repository
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.dependencies.managers.device.IDateManager
import com.evdarix.lib.mlkc.dependencies.stores.rights.IRightsStore
import com.evdarix.lib.mlkc.operations.base.KCOperation
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus
import com.evdarix.networking.IApiConfiguration
import io.reactivex.Completable

class RightsV4Repository(
    kcContext: KCContext,
    apiConfiguration: IApiConfiguration,
    rightsStore: IRightsStore,
    val dateManager: IDateManager
) : BaseRightsRepository(kcContext, apiConfiguration, rightsStore) {

    /////////////////////////////////////
    // FUNCTIONS
    /////////////////////////////////////


    override fun refreshRights(): Completable {
        // Deferring makes the date check and the flag read happen on each subscription, not when
        // refreshRights is called.
        return Completable.defer {
            // The network is contacted only when isAfterCurrentDate is false for the stored
            // refresh-at value. Otherwise the Completable completes with no request.
            if (!dateManager.isAfterCurrentDate(rightsStore.getRefreshAt())) {
                if (kcContext.settings.isRawRightsEnabled) {
                    refreshUserRights()
                } else {
                    refreshCompiledRights()
                }
            } else {
                Completable.complete()
            }
        }
    }

    private fun refreshUserRights(): Completable {
        // The timestamp is stamped before saving, the opposite order to refreshCompiledRights. A
        // failing save therefore errors after the new time is already stored. The success event is
        // posted only after the fetch and save both succeed.
        return RemoteV4Repository.getUserRights(apiConfiguration, kcContext)
            .doOnSuccess {
                rightsStore.updateLastUpdateAtToNow()
                KCRightManager.saveResponseToDB(it)
            }
            .ignoreElement()
            .andThen(RemoteV4Repository.emitEvent(KCOperation.COMPILE_RIGHTS, KcOperationStatus.SUCCEEDED))
    }

}
