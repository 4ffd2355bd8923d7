/*
 * Groups one ImageByScreenResponse per screen class, small and large; either may be absent.
 */
package com.evdarix.networking.v4.model.dto.carousel

import com.google.gson.annotations.SerializedName

data class ImageResponse(
    @SerializedName("small_screen")
    val smallScreen: ImageByScreenResponse?,

    @SerializedName("large_screen")
    val largeScreen: ImageByScreenResponse?
)
