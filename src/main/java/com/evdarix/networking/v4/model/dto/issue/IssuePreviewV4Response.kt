/*
 * Preview section of an issue, carrying its mid and page count, both nullable.
 */
package com.evdarix.networking.v4.model.dto.issue

import com.google.gson.annotations.SerializedName

data class IssuePreviewV4Response(
    @SerializedName("mid")
    val mid: String?,

    @SerializedName("number_of_pages")
    val numberOfPages: Int?
)
