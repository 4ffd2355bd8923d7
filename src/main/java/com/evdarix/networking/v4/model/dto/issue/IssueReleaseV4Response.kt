/*
 * A release entry of an issue: format string and Long size, both optional.
 */
package com.evdarix.networking.v4.model.dto.issue

import com.google.gson.annotations.SerializedName

data class IssueReleaseV4Response(
    @SerializedName("format")
    val format: String?,

    @SerializedName("size")
    val size: Long?
)
