package com.evdarix.networking.v5.store

import com.evdarix.networking.v5.model.dao.auth.TokenCredentials
import io.reactivex.Completable
import io.reactivex.Maybe

/**
 * Keeps the device's and the member's tokens; the getters are empty when nothing is stored.
 */
interface ICredentialsStore {
    fun getTokenCredentialsForDevice(): Maybe<TokenCredentials>
    fun saveTokenCredentialsForDevice(tokenCredentials: TokenCredentials): Completable
    fun getTokenCredentialsForMember(): Maybe<TokenCredentials>
    fun saveTokenCredentialsForMember(tokenCredentials: TokenCredentials): Completable
    fun deleteCredentialsForMember(): Completable
}
