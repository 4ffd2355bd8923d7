/*
 * Supplies the base URLs, redirect URIs, client credentials and identifiers the v5 networking code
 * reads; getters typed nullable may return null.
 */
package com.evdarix.networking.v5.configuration

interface IApiV5Configuration {

    fun v5BaseUrl(): String

    fun v5AuthBaseUrl(): String

    fun v5AuthRedirectUri(): String

    // Optional
    fun v5LoginRedirectUri(): String?

    fun getClientId(): String?

    fun getClientSecret(): String?

    fun branchHeader(): String?

    // Optional
    fun getMemberDatabaseMid(): String?

    // Optional
    fun getDeviceDatabaseMid(): String?
}
