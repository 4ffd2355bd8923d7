package com.evdarix.lib.mlkc.dependencies.repository.member

import com.evdarix.lib.mlkc.model.KCMember
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * The connected member, kept in the member store and refreshed from the API.
 */
interface IMemberRepository {
    fun observeOnConnectionChanges(): Observable<KCMember>
    val authenticatedMember: Maybe<KCMember>
    fun setAuthenticatedMember(member: KCMember?): Completable
    fun refreshMember(): Completable
    fun invalidate(): Completable
    fun logout(): Completable
}
