/*
 * Pair of foreground and background image URLs for one screen size, both nullable.
 */
package com.evdarix.networking.v4.model.dto.carousel

import com.google.gson.annotations.SerializedName

data class ImageByScreenResponse(
    @SerializedName("foreground_url")
    val foregroundUrl: String?,

    @SerializedName("background_url")
    val backgroundUrl: String?
)
