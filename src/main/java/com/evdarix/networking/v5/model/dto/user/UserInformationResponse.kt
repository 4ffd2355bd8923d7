/*
 * Gson maps the JSON id and optional info field into this record.
 */
package com.evdarix.networking.v5.model.dto.user

import com.google.gson.annotations.SerializedName

data class UserInformationResponse(
    @SerializedName("id") val id: String,
    @SerializedName("info") val extra: String? = null
)
