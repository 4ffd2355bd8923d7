/*
 * Holds an access token, its refresh token and expiry time, with Gson keys identical to the
 * property names.
 */
package com.evdarix.networking.v5.model.dao.auth

import com.google.gson.annotations.SerializedName
import java.util.Date

data class TokenCredentials(
        @SerializedName("accessToken")
        val accessToken: String,

        @SerializedName("refreshToken")
        val refreshToken: String,

        @SerializedName("expiredAt")
        val expiredAt: Date
)
