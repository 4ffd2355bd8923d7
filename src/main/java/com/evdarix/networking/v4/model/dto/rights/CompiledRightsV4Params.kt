/*
 * Compiled-rights request body that Gson serializes under snake_case keys.
 */
package com.evdarix.networking.v4.model.dto.rights

import com.google.gson.annotations.SerializedName
import com.evdarix.networking.v4.model.dto.auth.AuthV4Params
import com.evdarix.networking.v4.model.dto.member.MemberV4Params

/**
 * Unlike RightsV4Params it has no raw flag; it defaults accept_formats to the single entry
 * "x-ml-pdf" and turns on release format and add-ins unless callers override them.
 */
data class CompiledRightsV4Params(
  @SerializedName("auth") var auth: AuthV4Params,
  @SerializedName("point_of_sale") var pointOfSale: String?,
  @SerializedName("device_id") val deviceId: String?,
  @SerializedName("accept_formats") val acceptedFormats: Set<String> = setOf("x-ml-pdf"),
  @SerializedName("with_release_format") val withReleaseFormat: Boolean = true,
  @SerializedName("with_add_ins") val withAddIns: Boolean = true,
  @SerializedName("members") var memberParams: ArrayList<MemberV4Params>?
  )
