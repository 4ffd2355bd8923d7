/*
 * Gson request body carrying the redirect_uri for an SSO logout call.
 */
package com.evdarix.networking.v5.model.dto.user

import com.google.gson.annotations.SerializedName

data class UserSsoLogoutRequest(
    @SerializedName("redirect_uri") val redirectUri: String
)
