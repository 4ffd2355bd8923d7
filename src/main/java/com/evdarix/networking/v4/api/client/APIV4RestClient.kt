package com.evdarix.networking.v4.api.client

import com.evdarix.networking.v4.api.service.APIV4Service
import com.evdarix.networking.v4.model.dto.auth.AuthenticateMemberV4Params
import com.evdarix.networking.v4.model.dto.base.NetworkResponseV4
import com.evdarix.networking.v4.model.dto.base.RequestParamsV4
import com.evdarix.networking.v4.model.dto.carousel.CarouselResponse
import com.evdarix.networking.v4.model.dto.member.AuthenticateMemberResponseV4
import com.evdarix.networking.v4.model.dto.rights.CompiledRightsV4Params
import com.evdarix.networking.v4.model.dto.rights.RightsV4Params
import com.evdarix.networking.v4.model.dto.rights.RightsV4Response
import com.evdarix.networking.v4.model.dto.title.TitleV4Response
import com.evdarix.networking.v5.api.interceptor.LoggingIntoFileInterceptor

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal object APIV4RestClient {
	/**
	 * The base URL must end in "/" or Retrofit rejects it.
	 */
	private val retrofit: Retrofit = createRetrofit(
		baseUrl = "https://api.kiosk-vendor-api.example/4.0/",
		connectTimeout = 30L,
		readTimeout = 30L
	)

	/**
	 * The Retrofit client and the service are built once, when the object is first accessed, and
	 * every v4 call then shares them.
	 */
	private val service: APIV4Service = retrofit.create(APIV4Service::class.java)

	private fun createHttpClient(
		connectTimeout: Long,
		readTimeout: Long,
	): OkHttpClient {
		// Every v4 request goes through this interceptor at Level.BODY. The write timeout reuses
		// the readTimeout value.
		return OkHttpClient.Builder()
			.addInterceptor(LoggingIntoFileInterceptor(LoggingIntoFileInterceptor.Level.BODY))
			.writeTimeout(readTimeout, TimeUnit.SECONDS)
			.connectTimeout(connectTimeout, TimeUnit.SECONDS)
			.readTimeout(readTimeout, TimeUnit.SECONDS)
			.build()
	}

	private fun createRetrofit(
		baseUrl: String,
		connectTimeout: Long,
		readTimeout: Long,
	): Retrofit {
		return Retrofit.Builder()
			.baseUrl(baseUrl)
			.client(createHttpClient(connectTimeout, readTimeout))
			.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
			.addConverterFactory(GsonConverterFactory.create())
			.build()
	}

	fun authenticateMember(params: RequestParamsV4<AuthenticateMemberV4Params>): Single<NetworkResponseV4<AuthenticateMemberResponseV4>> {
		return service.authenticateMember(params)
	}

	/**
	 * Returns the raw Response, so the caller has to check the HTTP status itself.
	 */
	suspend fun getCarousel(url: String): Response<CarouselResponse> {
		return service.getCarousel(url)
	}

	fun getCompiledRights(params: RequestParamsV4<CompiledRightsV4Params>): Single<NetworkResponseV4<List<TitleV4Response>?>> {
		return service.getCompiledRights(params)
	}

	fun getRights(params: RequestParamsV4<RightsV4Params>): Single<NetworkResponseV4<List<RightsV4Response>?>> {
		return service.getRights(params)
	}
}
