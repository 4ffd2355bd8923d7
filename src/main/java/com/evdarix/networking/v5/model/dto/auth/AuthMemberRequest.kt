/*
 * Gson body for loginForUser: the legacy request's fields without login or password, keeping the
 * same default redirect URI.
 */
package com.evdarix.networking.v5.model.dto.auth

import com.google.gson.annotations.SerializedName

data class AuthMemberRequest(
        @SerializedName("client_id")
        val clientId: String,
        @SerializedName("account_database_id")
        val accountDatabaseId: String,
        @SerializedName("state")
        val state: String,
        @SerializedName("redirect_uri")
        val redirectUri: String = "evdarix://redirect/oauth2"
)
