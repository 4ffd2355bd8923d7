package com.evdarix.networking.v5.api.client

import com.evdarix.lib.mlkc.config.IAppInfoConfiguration
import com.evdarix.networking.IApiConfiguration
import com.evdarix.networking.v5.api.interceptor.LoggingIntoFileInterceptor
import com.evdarix.networking.v5.api.interceptor.UserAgentInterceptor
import com.evdarix.networking.v5.api.service.AuthService
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Client of the V5 auth server (v5AuthBaseUrl). Redirects are not followed: the legacy login
 * answers with a redirect whose location carries the tokens, and its caller reads it. Its bodies
 * carry tokens, so the log file gets only each call's request line and status.
 */
class AuthV5RestClient(
    gson: Gson,
    appInfoConfiguration: IAppInfoConfiguration,
    apiConfiguration: IApiConfiguration
) {
    val authenticateService: AuthService = Retrofit.Builder()
        .baseUrl(apiConfiguration.v5AuthBaseUrl())
        .client(
            OkHttpClient.Builder()
                .followRedirects(false)
                .addInterceptor(UserAgentInterceptor(appInfoConfiguration))
                .addInterceptor(LoggingIntoFileInterceptor(LoggingIntoFileInterceptor.Level.BASIC))
                .build()
        )
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(AuthService::class.java)
}
