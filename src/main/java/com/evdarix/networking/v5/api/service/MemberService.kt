package com.evdarix.networking.v5.api.service

import com.evdarix.networking.v5.model.dto.user.UserInformationResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The connected member's calls; they carry the member token.
 */
interface MemberService {

    /**
     * Asks the server to bring the member's account up to date before it is read again.
     */
    @POST("user/synchronize")
    fun synchronizeUser(): Completable

    @GET("user")
    fun getUserInformation(): Single<UserInformationResponse>
}
