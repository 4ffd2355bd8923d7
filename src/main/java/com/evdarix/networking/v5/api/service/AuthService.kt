/*
 * Declares Retrofit endpoints for device and member authentication, returning RxJava Single where
 * a response body is parsed and Completable where only success or failure matters. Paths are
 * relative, so they resolve against the base URL of whichever Retrofit instance builds this
 * service.
 */
package com.evdarix.networking.v5.api.service

import com.evdarix.networking.v5.model.dto.auth.AuthDeviceRequest
import com.evdarix.networking.v5.model.dto.auth.AuthLoginResponse
import com.evdarix.networking.v5.model.dto.auth.AuthMemberLoginV5Request
import com.evdarix.networking.v5.model.dto.auth.AuthMemberRequest
import com.evdarix.networking.v5.model.dto.auth.AuthTokenRequest
import com.evdarix.networking.v5.model.dto.auth.AuthTokenResponse
import com.evdarix.networking.v5.model.dto.user.UserSsoLogoutRequest
import com.evdarix.networking.v5.model.dto.user.UserSsoLogoutResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthService {

    /**
     * Uses the same path as refreshToken; only the body type tells the server which grant is
     * wanted.
     */
    @POST("token")
    fun loginForDevice(@Body deviceRequest: AuthDeviceRequest): Single<AuthTokenResponse>

    @POST("legacy/login")
    fun loginUser(@Body memberRequest: AuthMemberLoginV5Request): Completable

    @POST("token")
    fun refreshToken(@Body tokenRequest: AuthTokenRequest): Single<AuthTokenResponse>

    @POST("oauth2/login")
    fun loginForUser(@Body memberRequest: AuthMemberRequest): Single<AuthLoginResponse>

    /**
     * The header value is sent exactly as passed, so any scheme prefix must already be in the
     * string.
     */
    @POST("oauth2/logout")
    fun logoutSso(@Header("Authorization") accessToken: String, @Body logoutRequest: UserSsoLogoutRequest): Single<UserSsoLogoutResponse>

    @GET("logout")
    fun logout(@Header("Authorization") accessToken: String): Completable

}
