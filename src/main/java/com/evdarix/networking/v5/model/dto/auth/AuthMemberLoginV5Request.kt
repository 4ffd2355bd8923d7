/*
 * Gson body for the legacy loginUser call, sending client, account database, login, password,
 * state and redirect URI as snake_case JSON.
 */
package com.evdarix.networking.v5.model.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * redirectUri defaults to a fixed custom-scheme URI, so only the other five fields must be passed.
 */
data class AuthMemberLoginV5Request(
        @SerializedName("client_id")
        val clientId: String,
        @SerializedName("account_database_id")
        val accountDatabaseId: String,
        @SerializedName("login")
        val login: String,
        @SerializedName("password")
        val password: String,
        @SerializedName("state")
        val state: String,
        @SerializedName("redirect_uri")
        val redirectUri: String = "evdarix://redirect/oauth2"
)
