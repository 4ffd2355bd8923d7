package com.evdarix.networking.v4.api.client

import com.evdarix.networking.v4.api.service.APIV4Service
import com.evdarix.networking.v4.configuration.IApiV4Configuration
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

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal object APIV4RestClient {
	/**
	 * A Retrofit client and service are built once per base URL, when it is first asked for, and
	 * every v4 call to that URL then shares them. The base URL must end in "/" or Retrofit rejects
	 * it.
	 */
	private val services = ConcurrentHashMap<String, APIV4Service>()

	private fun service(baseUrl: String): APIV4Service = services.getOrPut(baseUrl) {
		createRetrofit(baseUrl = baseUrl, connectTimeout = 30L, readTimeout = 30L).create(APIV4Service::class.java)
	}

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

	fun authenticateMember(apiConfiguration: IApiV4Configuration, params: RequestParamsV4<AuthenticateMemberV4Params>): Single<NetworkResponseV4<AuthenticateMemberResponseV4>> {
		return service(apiConfiguration.v4BaseUrl()).authenticateMember(params)
	}

	/**
	 * Returns the raw Response, so the caller has to check the HTTP status itself. The url is
	 * absolute, so the service of its own host serves it.
	 */
	suspend fun getCarousel(url: String): Response<CarouselResponse> {
		return service(HttpUrl.get(url).resolve("/").toString()).getCarousel(url)
	}

	fun getCompiledRights(apiConfiguration: IApiV4Configuration, params: RequestParamsV4<CompiledRightsV4Params>): Single<NetworkResponseV4<List<TitleV4Response>?>> {
		return service(apiConfiguration.v4BaseUrl()).getCompiledRights(params)
	}

	fun getRights(apiConfiguration: IApiV4Configuration, params: RequestParamsV4<RightsV4Params>): Single<NetworkResponseV4<List<RightsV4Response>?>> {
		return service(apiConfiguration.v4BaseUrl()).getRights(params)
	}
}
