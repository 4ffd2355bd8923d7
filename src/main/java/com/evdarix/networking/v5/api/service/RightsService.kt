package com.evdarix.networking.v5.api.service

import com.evdarix.networking.v5.model.dto.TokenType
import com.evdarix.networking.v5.model.dto.rights.RightsResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Tag

interface RightsService {

    /**
     * The token type picks whose rights come back: the device's or the connected member's.
     */
    @GET("rights")
    fun getRights(@Tag tokenType: TokenType): Single<RightsResponse>

    /**
     * Asks the server to bring the member's rights up to date; carries the member token.
     */
    @POST("rights/synchronize")
    fun synchronizeRights(): Completable
}
