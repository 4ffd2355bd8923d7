/*
 * One carousel slide: its per-screen images plus an action string, both optional.
 */
package com.evdarix.networking.v4.model.dto.carousel

import com.google.gson.annotations.SerializedName

data class SlideResponse(
    @SerializedName("images")
    val images: ImageResponse?,

    @SerializedName("action")
    val action: String?
)
