package com.evdarix.networking.v4.model.dto.auth

import com.google.gson.annotations.SerializedName
import com.evdarix.networking.v4.model.dto.member.MemberSyncV4Params

/**
 * Authentication parameters.
 */
internal data class AuthenticateMemberV4Params(

    /** The [AuthV4Params] holds data needed for authentication. */
    @SerializedName("auth")
    var auth: AuthV4Params,

    /** The Point Of Sale is optional for the authentication. */
    @SerializedName("point_of_sale")
    var pointOfSale: String?,

    /** The business database MID. */
    @SerializedName("database")
    val databaseMid: String,

    @SerializedName("sync")
    val memberSyncParams: MemberSyncV4Params
)
