/*
 * Gson body of the loginForUser response, holding one url string.
 */
package com.evdarix.networking.v5.model.dto.auth

import com.google.gson.annotations.SerializedName

data class AuthLoginResponse(
        @SerializedName("url")
        val url: String
)
