/*
 * Rights request body sharing the auth, point_of_sale, device_id and members fields with
 * CompiledRightsV4Params.
 */
package com.evdarix.networking.v4.model.dto.rights

import com.google.gson.annotations.SerializedName
import com.evdarix.networking.v4.model.dto.auth.AuthV4Params
import com.evdarix.networking.v4.model.dto.member.MemberV4Params

/**
 * raw defaults to true; with Gson's default settings a null members list or point_of_sale drops
 * that key from the JSON.
 */
data class RightsV4Params(
  @SerializedName("auth") var auth: AuthV4Params,
  @SerializedName("point_of_sale") var pointOfSale: String?,
  @SerializedName("device_id") val deviceId: String?,
  @SerializedName("raw") var raw: Boolean = true,
  @SerializedName("members") var memberParams: ArrayList<MemberV4Params>?
)
