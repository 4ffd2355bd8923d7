/*
 * Gson reply to an SSO logout call, whose url may be null.
 */
package com.evdarix.networking.v5.model.dto.user

import com.google.gson.annotations.SerializedName

data class UserSsoLogoutResponse(
    @SerializedName("url") val url: String?
)
