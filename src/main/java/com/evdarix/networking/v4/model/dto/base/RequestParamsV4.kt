package com.evdarix.networking.v4.model.dto.base

import com.google.gson.annotations.SerializedName

/**
 * The [RequestParamsV4] class is used to hold request parameters.
 * Those are parameters that do not change often.
 */
internal data class RequestParamsV4<out T>(

    @SerializedName("jsonrpc")
    val jsonrpc: String = JSON_RPC,

    @SerializedName("method")
    val method: String = REQUEST_METHOD,

    @SerializedName("id")
    val mRequestID: String,

    @SerializedName("params")
    val requestParams: T

) {
    /**
     * With these defaults, every body is a JSON-RPC 2.0 "retrieve" call, so endpoints differ by
     * path rather than by method.
     */
    companion object {
        private const val JSON_RPC = "2.0"
        private const val REQUEST_METHOD = "retrieve"
    }
}
