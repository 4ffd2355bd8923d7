/*
 * Builds one Retrofit instance for the V5 base address and exposes its member and rights services.
 * Each request passes through the user-agent interceptor, then the bearer-token interceptor, then
 * the file logger, so the log sees the final headers. Responses map to RxJava 2 types, and JSON
 * goes through the given Gson.
 */
package com.evdarix.networking.v5.api.client

import com.evdarix.lib.mlkc.config.IAppInfoConfiguration
import com.evdarix.networking.IApiConfiguration
import com.evdarix.networking.v5.api.interceptor.LoggingIntoFileInterceptor
import com.evdarix.networking.v5.api.interceptor.UserAgentInterceptor
import com.evdarix.networking.v5.api.service.MemberService
import com.evdarix.networking.v5.api.service.RightsService
import com.evdarix.networking.v5.model.dto.TokenType
import com.evdarix.networking.v5.repository.ICredentialsRepository
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Client of the V5 API (v5BaseUrl). Each call carries "Authorization: Bearer" with the token its
 * TokenType tag names; a call without a tag carries the member's. With no token to be had the
 * call goes out without one.
 */
class ApiV5RestClient(
    gson: Gson,
    appInfoConfiguration: IAppInfoConfiguration,
    apiConfiguration: IApiConfiguration,
    private val credentialsRepository: ICredentialsRepository
) {
    private val authorizationInterceptor = Interceptor { chain ->
        val request = chain.request()
        // blockingGet holds the thread running the request until the repository's token arrives;
        // an error raised there fails the request.
        val token = when (request.tag(TokenType::class.java) ?: TokenType.MEMBER) {
            TokenType.DEVICE -> credentialsRepository.getDeviceToken().blockingGet()
            TokenType.MEMBER -> credentialsRepository.getMemberToken().blockingGet()
            TokenType.NONE -> null
        }
        // header() replaces any Authorization header the request already carried.
        chain.proceed(token?.let { request.newBuilder().header("Authorization", "Bearer $it").build() } ?: request)
    }

    /**
     * Retrofit rejects a base address without a trailing slash when this instance is built.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(apiConfiguration.v5BaseUrl())
        .client(
            OkHttpClient.Builder()
                .addInterceptor(UserAgentInterceptor(appInfoConfiguration))
                .addInterceptor(authorizationInterceptor)
                .addInterceptor(LoggingIntoFileInterceptor(LoggingIntoFileInterceptor.Level.BODY))
                .build()
        )
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    val memberService: MemberService = retrofit.create(MemberService::class.java)

    val rightsService: RightsService = retrofit.create(RightsService::class.java)
}
