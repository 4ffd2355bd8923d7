/*
 * Rx calls to check the member connection, log out and observe automatic logouts.
 */
package com.evdarix.lib.mlkc.dependencies.repository

import io.reactivex.Completable
import io.reactivex.Single

interface ILoginRepository {
    fun isMemberConnectionValid(): Single<Boolean>
    fun logout(): Completable
    fun observeOnAutoLogout(): Completable
}
