/*
 * Supplies default endpoints and redirect URIs for the networking layer. The id, credential and
 * header getters return null, and subclasses of this open class can override any of them.
 */
package com.evdarix.networking

open class ApiConfiguration : IApiConfiguration {
    override fun v4BaseUrl(): String = "https://api.kiosk-vendor-api.example/4.0/"

    override fun v5BaseUrl(): String = "https://api.kiosk-vendor.example/v5/"

    override fun v5AuthBaseUrl(): String = "https://auth.kiosk-vendor.example"

    override fun v5LoginRedirectUri(): String? = "kioskapp://legacy/login"

    override fun v5AuthRedirectUri(): String = "kioskapp://redirect/oauth2"

    /**
     * Falls back to the point-of-sale id, so overriding only that getter changes both.
     */
    override fun getKioskBusinessMid(): String? = getKioskPointOfSaleMid()

    override fun getDeviceDatabaseMid(): String? = null

    override fun getKioskBasicAuth(): String? = null

    override fun getMemberDatabaseMid(): String? = null

    override fun getClientId(): String? = null

    override fun getClientSecret(): String? = null

    override fun branchHeader(): String? = null

    override fun getKioskPointOfSaleMid(): String? = null
}
