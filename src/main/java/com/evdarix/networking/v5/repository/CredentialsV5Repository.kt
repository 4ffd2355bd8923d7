/*
 * Obtains, caches and refreshes access tokens for the device and for a signed-in member, calling
 * AuthService and persisting TokenCredentials through ICredentialsStore. Both token getters go
 * through getAccessToken, which returns a stored non-empty token while it is unexpired and
 * otherwise subscribes to a refresh: a new device login for the device, or a refresh-token
 * exchange for the member. Browser login depends on call order: generateState stores a random
 * state in temporaryState, the caller passes it to getLoginUrl, and getCredentialsFromUri consumes
 * it once while checking the redirect. A member refresh rejected with HTTP 400 pushes true to
 * logoutObserver.
 */
package com.evdarix.networking.v5.repository

import android.net.Uri
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.dependencies.managers.device.IDateManager
import com.evdarix.networking.IApiConfiguration
import com.evdarix.networking.v5.api.service.AuthService
import com.evdarix.networking.v5.model.dao.auth.TokenCredentials
import com.evdarix.networking.v5.model.dto.auth.AuthDeviceRequest
import com.evdarix.networking.v5.model.dto.auth.AuthMemberLoginV5Request
import com.evdarix.networking.v5.model.dto.auth.AuthMemberRequest
import com.evdarix.networking.v5.model.dto.auth.AuthTokenRequest
import com.evdarix.networking.v5.model.dto.user.UserSsoLogoutRequest
import com.evdarix.networking.v5.model.error.InvalidStateError
import com.evdarix.networking.v5.model.error.NoStateError
import com.evdarix.networking.v5.store.ICredentialsStore
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observer
import io.reactivex.Single
import retrofit2.HttpException
import java.security.InvalidParameterException
import java.util.UUID

class CredentialsV5Repository(
    val apiConfiguration: IApiConfiguration,
    private val authService: AuthService,
    private val credentialsStore: ICredentialsStore,
    val dateManager: IDateManager,
    val logoutObserver: Observer<Boolean>,
    val kcContext: KCContext
) : ICredentialsRepository {

    /**
     * Set by generateState and cleared by every getCredentialsFromUri call, so each generated
     * state can be checked only once.
     */
    var temporaryState: String? = null

    /**
     * The request is built when this method is called, so a null client id, secret or device
     * database id throws here rather than as a stream error; a missing device id is sent as "".
     */
    override fun fetchDeviceToken(): Maybe<String> =
        authService.loginForDevice(
            deviceRequest = AuthDeviceRequest(
                clientId = apiConfiguration.getClientId()!!,
                clientSecret = apiConfiguration.getClientSecret()!!,
                accountDatabaseId = apiConfiguration.getDeviceDatabaseMid()!!,
                deviceId = kcContext.settings.getDeviceId(kcContext) ?: ""
            )
        ).flatMapMaybe { response ->
            val accessToken = response.accessToken
            // A null refresh token throws inside flatMapMaybe, which RxJava delivers as an error
            // instead of a token.
            val refreshToken = response.refreshToken!!
            val newCredentials = createTokenCredentials(accessToken, refreshToken, response.expiresIn)
            // The token is emitted only after the save completes, so a failed save yields an error
            // and nothing is cached.
            credentialsStore.saveTokenCredentialsForDevice(newCredentials).andThen(Maybe.just(newCredentials.accessToken))
        }

    /**
     * Each call replaces any earlier state, so only the most recent one will match a redirect.
     */
    override fun generateState(): String = UUID.randomUUID().toString().also { temporaryState = it }

    fun getAccessToken(
        tokenCredentialsObs: Maybe<TokenCredentials>,
        refreshObs: Maybe<String>
    ): Maybe<String> =
        tokenCredentialsObs.flatMap {
            // A non-empty stored access token is returned while expiredAt is ahead. Otherwise,
            // and when nothing is stored, refreshObs is subscribed.
            when {
                it.accessToken.isNotEmpty() && dateManager.isAfterCurrentDate(it.expiredAt) -> Maybe.just(it.accessToken)
                // This branch is reached only when the token is empty but unexpired; the empty
                // result is then turned into refreshObs by switchIfEmpty, so an empty token always
                // leads to a refresh.
                dateManager.isAfterCurrentDate(it.expiredAt) -> Maybe.empty()
                else -> refreshObs
            }
        }.switchIfEmpty(refreshObs)

    override fun getDeviceToken(): Maybe<String> {
        // Building this refresh evaluates the device request arguments right away, even when a
        // stored token ends up being returned.
        val refreshDeviceTokenObs = fetchDeviceToken()
        return getAccessToken(credentialsStore.getTokenCredentialsForDevice(), refreshDeviceTokenObs)
    }

    /**
     * The redirect URI is the configured base plus "/login", and forState should be the value
     * later expected by getCredentialsFromUri.
     */
    override fun getLoginUrl(forState: String): Single<String> =
        authService.loginForUser(
            memberRequest = AuthMemberRequest(
                clientId = apiConfiguration.getClientId()!!,
                redirectUri = "${apiConfiguration.v5AuthRedirectUri()}/login",
                accountDatabaseId = apiConfiguration.getMemberDatabaseMid()!!,
                state = forState
            )
        ).map { it.url }

    /**
     * If no member token is available, the empty Maybe makes flatMapSingle fail with
     * NoSuchElementException.
     */
    override fun getLogoutUrl(): Single<String> =
        getMemberToken().flatMapSingle { token ->
            authService.logoutSso(
                accessToken = "Bearer $token",
                logoutRequest = UserSsoLogoutRequest(redirectUri = "${apiConfiguration.v5AuthRedirectUri()}/logout"),
            ).map {
                // A null url from the server becomes an empty string.
                it.url ?: ""
            }
        }

    override fun getMemberToken(): Maybe<String> {
        val refreshMemberTokenObs = refreshMemberToken()
        return getAccessToken(credentialsStore.getTokenCredentialsForMember(), refreshMemberTokenObs)
    }

    /**
     * Only sends the login; no tokens are saved here. Without a configured login redirect URI, the
     * request is built without a redirectUri argument.
     */
    override fun loginMemberV5(login: String, password: String, state: String): Completable =
        authService.loginUser(
            memberRequest = apiConfiguration.v5LoginRedirectUri()?.let { loginRedirectUri ->
                AuthMemberLoginV5Request(
                    clientId = apiConfiguration.getClientId()!!,
                    redirectUri = loginRedirectUri,
                    accountDatabaseId = apiConfiguration.getMemberDatabaseMid()!!,
                    login = login,
                    password = password,
                    state = state
                )
            } ?: AuthMemberLoginV5Request(
                clientId = apiConfiguration.getClientId()!!,
                accountDatabaseId = apiConfiguration.getMemberDatabaseMid()!!,
                login = login,
                password = password,
                state = state
            )
        )

    /**
     * With no member token, the empty Maybe makes this complete without calling logout.
     */
    override fun logoutFromApi(): Completable =
        getMemberToken().flatMapCompletable { token ->
            authService.logout("Bearer $token")
        }

    /**
     * With no stored member credentials the result is empty and no network call is made.
     */
    override fun refreshMemberToken(): Maybe<String> =
        credentialsStore.getTokenCredentialsForMember().flatMap { currentCredentials ->
            authService.refreshToken(
                tokenRequest = AuthTokenRequest(
                    clientId = apiConfiguration.getClientId()!!,
                    refreshToken = currentCredentials.refreshToken
                )
            ).toMaybe().flatMap { refreshedTokens ->
                val newCredentials = createTokenCredentials(
                    accessToken = refreshedTokens.accessToken,
                    refreshToken = refreshedTokens.refreshToken ?: currentCredentials.refreshToken, // Refresh token can have a new value or not
                    expireIn = refreshedTokens.expiresIn
                )
                // The new credentials are stored before the access token is emitted.
                saveCredentialsForMember(newCredentials).andThen(Maybe.just(newCredentials.accessToken))
            }
        }.doOnError {
            // The error still propagates downstream; only HTTP 400 also signals a forced logout.
            if (isLogoutError(it)) {
                logoutObserver.onNext(true)
            }
        }

    /**
     * Converts a lifetime into an absolute expiry, e.g. expireIn 3600 becomes 3,600,000 ms added
     * to the current date.
     */
    private fun createTokenCredentials(accessToken: String, refreshToken: String, expireIn: Long): TokenCredentials {
        // expireIn is in seconds
        val expirationDate = dateManager.addDeltaToCurrentDate(expireIn * 1000)
        return TokenCredentials(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiredAt = expirationDate
        )
    }

    override fun deleteCredentialsForMember(): Completable = credentialsStore.deleteCredentialsForMember()

    override fun getCredentialsFromUri(uri: Uri?): Single<TokenCredentials> =
        Single.create { emitter ->
            val state = temporaryState.also { temporaryState = null }
            when {
                // temporaryState is already cleared at this point, so even a failing call needs a
                // new generateState before the next attempt.
                state == null -> emitter.onError(NoStateError())
                uri == null -> emitter.onError(NullPointerException())
                else -> {
                    val parsedUri = Uri.parse("${uri.scheme}://${uri.host}?${uri.fragment}") // Hack to get all query parameters
                    parsedUri.run {
                        val accessToken = getQueryParameter("access_token")
                        val refreshToken = getQueryParameter("refresh_token")
                        // A non-numeric expires_in throws, and Single.create reports that as an
                        // error.
                        val expiresIn = getQueryParameter("expires_in")?.toLong()
                        val receivedState = getQueryParameter("state")
                        when {
                            // Missing parameters are checked before the state, so a redirect
                            // lacking tokens reports InvalidParameterException even when the state
                            // also differs.
                            accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty() || expiresIn == null -> emitter.onError(InvalidParameterException())
                            receivedState != state -> emitter.onError(InvalidStateError())
                            else -> emitter.onSuccess(createTokenCredentials(accessToken, refreshToken, expiresIn))
                        }
                    }
                }
            }
        }

    /**
     * Treats only HTTP 400 from Retrofit as a logout condition.
     */
    fun isLogoutError(error: Throwable): Boolean = error is HttpException && error.code() == 400
    /**
     * Writes through to the store without changing the expiry.
     */
    override fun saveCredentialsForMember(tokenCredentials: TokenCredentials): Completable =
        credentialsStore.saveTokenCredentialsForMember(tokenCredentials)
}
