package com.evdarix.networking.v4.model.dto.member

import com.google.gson.annotations.SerializedName

/*
* V4 DTO Member used in other DTO like Rights DTO
* */
data class MemberV4Params (
  @SerializedName("mid") var mid: String?,
  @SerializedName("sync") val memberSync: MemberSyncV4Params?
)
