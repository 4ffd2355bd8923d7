/*
 * Gson body for loginForDevice, mapping camelCase properties to snake_case JSON keys.
 */
package com.evdarix.networking.v5.model.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * grantType defaults to mobile, so callers supply only the client, device and account identifiers.
 */
data class AuthDeviceRequest(
        @SerializedName("client_id")
        val clientId: String,
        @SerializedName("client_secret")
        val clientSecret: String,
        @SerializedName("device_id")
        val deviceId: String,
        @SerializedName("account_database_id")
        val accountDatabaseId: String,
        @SerializedName("grant_type")
        val grantType: String = "mobile"
)
