/*
 * Gson-mapped root of a carousel payload, holding its slides list.
 */
package com.evdarix.networking.v4.model.dto.carousel

import com.google.gson.annotations.SerializedName

data class CarouselResponse(
    @SerializedName("slides")
    val slides: ArrayList<SlideResponse>?
)
