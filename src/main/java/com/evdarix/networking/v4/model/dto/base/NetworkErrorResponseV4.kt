/*
 * Holds a backend error's message and code, and is a Throwable whose message is that error
 * message.
 */
package com.evdarix.networking.v4.model.dto.base

import com.google.gson.annotations.SerializedName

data class NetworkErrorResponseV4(

    /** The error message. */
    @SerializedName("message")
    val errorMessage: String,

    /** The error code. */
    @SerializedName("code")
    val errorCode: Int
) : Throwable(errorMessage)
