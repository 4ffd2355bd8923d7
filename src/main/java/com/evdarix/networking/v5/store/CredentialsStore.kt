/*
 * Keeps the device's and the member's token credentials as JSON under two fixed preference keys,
 * one each. Every call returns a deferred Maybe or Completable, so nothing is read or written
 * until it is subscribed.
 */
package com.evdarix.networking.v5.store

import android.content.SharedPreferences
import com.evdarix.networking.v5.model.dao.auth.TokenCredentials
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Maybe

/**
 * Stores each set of credentials as JSON under its own key of the shared preferences.
 */
class CredentialsStore(
    private val gson: Gson,
    private val sharedPreferences: SharedPreferences
) : ICredentialsStore {

    override fun getTokenCredentialsForDevice(): Maybe<TokenCredentials> = get(KEY_DEVICE)

    override fun saveTokenCredentialsForDevice(tokenCredentials: TokenCredentials): Completable = save(KEY_DEVICE, tokenCredentials)

    override fun getTokenCredentialsForMember(): Maybe<TokenCredentials> = get(KEY_MEMBER)

    override fun saveTokenCredentialsForMember(tokenCredentials: TokenCredentials): Completable = save(KEY_MEMBER, tokenCredentials)

    /**
     * Removes only the member key, so the device credentials stay.
     */
    override fun deleteCredentialsForMember(): Completable =
        Completable.fromAction { sharedPreferences.edit().remove(KEY_MEMBER).apply() }

    /**
     * An absent key gives null, which Maybe.fromCallable turns into an empty Maybe.
     */
    private fun get(key: String): Maybe<TokenCredentials> = Maybe.fromCallable {
        sharedPreferences.getString(key, null)?.let { gson.fromJson(it, TokenCredentials::class.java) }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, and a
     * later save under the same key overwrites this one.
     */
    private fun save(key: String, tokenCredentials: TokenCredentials): Completable =
        Completable.fromAction { sharedPreferences.edit().putString(key, gson.toJson(tokenCredentials)).apply() }

    companion object {
        private const val KEY_DEVICE = "credentials:device"
        private const val KEY_MEMBER = "credentials:member"
    }
}
