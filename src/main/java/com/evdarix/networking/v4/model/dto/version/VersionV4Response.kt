package com.evdarix.networking.v4.model.dto.version

import com.evdarix.networking.v4.model.dto.issue.IssueV4Response
import com.google.gson.annotations.SerializedName

/**
 * A version of a V4 title, with its issues.
 */
data class VersionV4Response(
    @SerializedName("mid")
    val mid: String,

    @SerializedName("name")
    val name: String?,

    @SerializedName("is_main")
    val isMain: Boolean?,

    @SerializedName("issues")
    val issues: List<IssueV4Response>?
)
