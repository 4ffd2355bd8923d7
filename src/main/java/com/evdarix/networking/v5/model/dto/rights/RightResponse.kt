package com.evdarix.networking.v5.model.dto.rights

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A V5 right: every field set narrows the issues it grants.
 */
data class RightResponse(
    @SerializedName("id") val id: String,
    @SerializedName("issue_mid") val issueMid: String?,
    @SerializedName("title_mid") val titleMid: String?,
    @SerializedName("version_mid") val versionMid: String?,
    @SerializedName("issue_date") val issueDate: Date?,
    @SerializedName("issue_date_start") val issueDateStart: Date?,
    @SerializedName("issue_date_end") val issueDateEnd: Date?,
    @SerializedName("issue_number") val issueNumber: Long?,
    @SerializedName("issue_number_start") val issueNumberStart: Long?,
    @SerializedName("issue_number_end") val issueNumberEnd: Long?
)
