package com.evdarix.networking.v5.model.dto.rights

import com.google.gson.annotations.SerializedName

/**
 * Answer to [com.evdarix.networking.v5.api.service.RightsService.getRights].
 */
data class RightsResponse(
    @SerializedName("rights") val rights: List<RightResponse>
)
