package com.evdarix.networking.v4.configuration

/**
 * What the V4 JSON-RPC calls send besides their own parameters, and where they send it.
 */
interface IApiV4Configuration {

    /**
     * Must end in "/", as Retrofit requires.
     */
    fun v4BaseUrl(): String

    fun getKioskBasicAuth(): String?

    fun getKioskBusinessMid(): String?

    fun getKioskPointOfSaleMid(): String?

    fun getMemberDatabaseMid(): String?
}
