package com.evdarix.networking.v4.model.dto.base

import com.google.gson.annotations.SerializedName

/**
 * Base class for all network responses.
 */
data class NetworkResponseV4<T>(

    @SerializedName("jsonrpc")
    val jsonRPC: String,

    @SerializedName("id")
    val requestId: String,

    @SerializedName("error")
    val error: NetworkErrorResponseV4?,

    @SerializedName("result")
    val result: NetworkResultV4<T>?
)
