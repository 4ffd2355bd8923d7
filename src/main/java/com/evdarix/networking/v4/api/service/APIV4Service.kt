/*
 * Declares the Retrofit calls to the backend. Three of them post a RequestParamsV4 envelope as the
 * JSON body and return a Single of NetworkResponseV4, so callers must check its error and result
 * fields. getCarousel is a suspend call to a URL the caller supplies.
 */
package com.evdarix.networking.v4.api.service

import com.evdarix.networking.v4.model.dto.auth.AuthenticateMemberV4Params
import com.evdarix.networking.v4.model.dto.base.NetworkResponseV4
import com.evdarix.networking.v4.model.dto.base.RequestParamsV4
import com.evdarix.networking.v4.model.dto.carousel.CarouselResponse
import com.evdarix.networking.v4.model.dto.member.AuthenticateMemberResponseV4
import com.evdarix.networking.v4.model.dto.rights.CompiledRightsV4Params
import com.evdarix.networking.v4.model.dto.rights.RightsV4Params
import com.evdarix.networking.v4.model.dto.rights.RightsV4Response
import com.evdarix.networking.v4.model.dto.title.TitleV4Response

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

internal interface APIV4Service {

    @GET
    @JvmSuppressWildcards
    suspend fun getCarousel(@Url carouselUrl: String?): Response<CarouselResponse>

    /**
     * Retrieves the member from the backend.
     */
    @Headers(HEADER_ACCEPT_JSON)
    @POST(ME_MEMBER)
    fun authenticateMember(@Body params: RequestParamsV4<AuthenticateMemberV4Params>): Single<NetworkResponseV4<AuthenticateMemberResponseV4>>

    /**
     * Retrieves a list of rights from the backend.
     */
    @Headers(HEADER_ACCEPT_JSON)
    @POST(ME_RIGHT)
    fun getRights(@Body genericParam: RequestParamsV4<RightsV4Params>): Single<NetworkResponseV4<List<RightsV4Response>?>>

    /**
     * Posts to the same path as getRights. Only the params type sent and the list type decoded
     * differ.
     */
    @Headers(HEADER_ACCEPT_JSON)
    @POST(ME_RIGHT)
    fun getCompiledRights(@Body genericParam: RequestParamsV4<CompiledRightsV4Params>): Single<NetworkResponseV4<List<TitleV4Response>?>>

    companion object {

        // Headers
        const val HEADER_ACCEPT_JSON = "Accept: application/json"

        // methods
        private const val ME_MEMBER = "member"
        // Both getRights and getCompiledRights use this path, so changing it moves both calls.
        private const val ME_RIGHT = "right"
    }
}
