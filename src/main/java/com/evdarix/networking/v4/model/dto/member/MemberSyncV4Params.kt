/*
 * Member sync request body: cache_time defaults to 3600, and the nested login and password params
 * stay null unless supplied.
 */
package com.evdarix.networking.v4.model.dto.member

import com.google.gson.annotations.SerializedName

class MemberSyncV4Params (
  @SerializedName("cache_time") var cacheTime: Int = 3600,
  @SerializedName("params") var params: Params? = null
) {
  class Params(
    @SerializedName("login") var login: String?,
    @SerializedName("password") var password: String?
  )
}
