package com.evdarix.networking.v4.model.dto.rights

import com.google.gson.annotations.SerializedName

/**
 * A raw V4 right: the issues it covers are given by the fields that are set (dates as text).
 */
data class RightsV4Response(
    @SerializedName("mid")
    val mid: String,

    @SerializedName("title_mid")
    val titleMid: String?,

    @SerializedName("version_mid")
    val versionMid: String?,

    @SerializedName("issue_mid")
    val issueMid: String?,

    @SerializedName("issue_date")
    val issueDate: String?,

    @SerializedName("issue_date_start")
    val issueDateStart: String?,

    @SerializedName("issue_date_end")
    val issueDateEnd: String?,

    @SerializedName("issue_number")
    val issueNumber: Int?,

    @SerializedName("issue_number_start")
    val issueNumberStart: Int?,

    @SerializedName("issue_number_end")
    val issueNumberEnd: Int?,

    @SerializedName("term_mid")
    val termMid: String?,

    @SerializedName("account_mid")
    val accountMid: String?
)
