/*
 * Contract for obtaining device and member access tokens, running the state-checked browser login
 * and logout, and storing member credentials. Token getters return Maybe, so callers must handle
 * completion without a token, and the implementation shown expects generateState before
 * getCredentialsFromUri.
 */
package com.evdarix.networking.v5.repository

import android.net.Uri
import com.evdarix.networking.v5.model.dao.auth.TokenCredentials
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

interface ICredentialsRepository {
    fun fetchDeviceToken(): Maybe<String>
    fun generateState(): String
    fun getDeviceToken(): Maybe<String>
    fun getLoginUrl(forState: String): Single<String>
    fun getLogoutUrl(): Single<String>
    fun getMemberToken(): Maybe<String>
    fun loginMemberV5(login: String, password: String, state: String): Completable
    fun logoutFromApi(): Completable
    fun refreshMemberToken(): Maybe<String>
    fun saveCredentialsForMember(tokenCredentials: TokenCredentials): Completable
    fun deleteCredentialsForMember(): Completable
    fun getCredentialsFromUri(uri: Uri?): Single<TokenCredentials>
}
