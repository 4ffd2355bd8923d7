/*
 * Gson mapping of one issue record, nesting preview, release, version and product-id data, and
 * listing add-ins as further IssueV4Response objects so the structure can recurse to any depth.
 */
package com.evdarix.networking.v4.model.dto.issue

import com.google.gson.annotations.SerializedName

/**
 * mid is the only field typed non-null without a default; hasRight and isFree read as false
 * whenever the JSON omits them, since false is also the JVM zero value.
 */
data class IssueV4Response(
    @SerializedName("mid")
    val mid: String,

    @SerializedName("month")
    val month: Int?,

    @SerializedName("year")
    val year: Int?,

    @SerializedName("date")
    val date: String?,

    @SerializedName("day")
    val day: Int?,

    @SerializedName("number")
    val number: String?,

    @SerializedName("number_of_pages")
    val numberOfPages: Int?,

    @SerializedName("has_right")
    val hasRight: Boolean = false,

    @SerializedName("is_free")
    val isFree: Boolean = false,

    @SerializedName("description")
    val description: String?,

    @SerializedName("price")
    val price: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("preview")
    val preview: IssuePreviewV4Response?,

    @SerializedName("product_ids")
    val productIds: List<String>?,

    @SerializedName("releases")
    val releases: List<IssueReleaseV4Response>?,

    @SerializedName("version")
    val version: IssueVersionV4Response?,

    @SerializedName("add_ins")
    val addIns: List<IssueV4Response>?
)
