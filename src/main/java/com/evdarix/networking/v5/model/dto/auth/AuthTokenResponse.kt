package com.evdarix.networking.v5.model.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * Answer of the token endpoint. A refresh may leave refresh_token out, keeping the current one.
 */
data class AuthTokenResponse(
        @SerializedName("access_token")
        val accessToken: String,
        @SerializedName("refresh_token")
        val refreshToken: String?,
        @SerializedName("expires_in")
        val expiresIn: Long
)
