package com.evdarix.networking.v5.configuration

/**
 * Supplies base URLs and client settings; nullable members may be absent and callers must handle
 * null.
 */
interface IApiV5Configuration {

    fun v5BaseUrl(): String

    fun v5AuthBaseUrl(): String

    fun v5AuthRedirectUri(): String

    // Optional
    fun v5LoginRedirectUri(): String?

    val clientId: String?

    val clientSecret: String?

    fun branchHeader(): String?

    // Optional
    val memberDatabaseMid: String?

    // Optional
    val deviceDatabaseMid: String?
}
