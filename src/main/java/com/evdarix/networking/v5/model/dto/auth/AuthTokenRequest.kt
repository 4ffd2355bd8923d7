package com.evdarix.networking.v5.model.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * Body for refreshToken; grant_type tells the token endpoint this is a refresh, not a device login.
 */
data class AuthTokenRequest(
        @SerializedName("client_id")
        val clientId: String,
        @SerializedName("refresh_token")
        val refreshToken: String,
        @SerializedName("grant_type")
        val grantType: String = "refresh_token"
)
