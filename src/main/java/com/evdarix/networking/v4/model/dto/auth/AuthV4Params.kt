package com.evdarix.networking.v4.model.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * Authentication parameters coming into a network call.
 */
data class AuthV4Params(

    /** The 'public' basic auth key. */
    @SerializedName("basic_auth")
    val basicAuth: String?,

    /** The Business identifier. */
    @SerializedName("business")
    val business: String?
)
