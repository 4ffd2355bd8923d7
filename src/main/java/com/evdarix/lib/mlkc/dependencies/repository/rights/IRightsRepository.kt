package com.evdarix.lib.mlkc.dependencies.repository.rights

import com.evdarix.lib.mlkc.model.KCRight
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The rights of the device and the connected member, kept in the rights store and refreshed from the API.
 */
interface IRightsRepository {
    fun getRights(): Single<List<KCRight>?>
    fun invalidate(): Completable
    fun observeOnRightsChanges(): Observable<List<KCRight>>
    fun refreshCompiledRights(): Completable
    fun refreshRights(): Completable
}
