package com.evdarix.networking.v4.model.dto.title

import com.evdarix.networking.v4.model.dto.version.VersionV4Response
import com.google.gson.annotations.SerializedName

/**
 * A title of the V4 catalogue or compiled rights, with its versions.
 */
data class TitleV4Response(
    @SerializedName("mid")
    val mid: String,

    @SerializedName("title")
    val title: String?,

    @SerializedName("periodicity")
    val periodicity: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("versions")
    val versions: List<VersionV4Response>?
)
