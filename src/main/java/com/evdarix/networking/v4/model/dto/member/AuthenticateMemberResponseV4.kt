/*
 * Gson-mapped member authentication response: a mid plus an untyped info map.
 */
package com.evdarix.networking.v4.model.dto.member

import com.google.gson.annotations.SerializedName

data class AuthenticateMemberResponseV4 (
  @SerializedName("mid") val mid: String?,
  @SerializedName("info") val info: Map<String,Any>?
)
