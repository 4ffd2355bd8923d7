/*
 * Gson maps a JSON object with a "value" array into issue records, each holding releases, page
 * count, date parts and a nullable version.
 */
package com.evdarix.lib.mlkc.operations.dtos

import com.google.gson.annotations.SerializedName

data class GetIssueDto (
    @SerializedName("value") val value: List<IssueDto>,
) {

    data class IssueDto(
        @SerializedName("releases") val releases: List<IssueReleaseDto>,
        @SerializedName("number_of_pages") val numberOfPages: Int,
        @SerializedName("mid") val mid: String,
        @SerializedName("product_ids") val productIds: List<String>,
        @SerializedName("month") val month: Int,
        @SerializedName("year") val year: Int,
        @SerializedName("date") val date: String,
        @SerializedName("day") val day: Int,
        @SerializedName("version") val version: VersionDto?,
    ) {
        /**
         * Size is a Long, so release sizes above the Int range still fit.
         */
        data class IssueReleaseDto(
            @SerializedName("format") val format: String,
            @SerializedName("size") val size: Long,
        )

        /**
         * isMain is held as a String, not a Boolean, so callers must parse it before testing it.
         */
        data class VersionDto(
            @SerializedName("name") val name: String,
            @SerializedName("mid") val mid: String,
            @SerializedName("is_main") val isMain: String,
        )
    }
}
