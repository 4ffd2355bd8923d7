package com.evdarix.networking.v4.model.dto.base

import com.google.gson.annotations.SerializedName

/**
 * Base class for all network results.
 */
data class NetworkResultV4<T>(

    @SerializedName("messages")
    val messages: List<Map<String, String>>?,

    @SerializedName("value")
    val value: T
)
