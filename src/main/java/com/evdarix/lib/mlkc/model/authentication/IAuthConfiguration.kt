package com.evdarix.lib.mlkc.model.authentication

/**
 * How members log in, and the texts and links of the login screen.
 */
interface IAuthConfiguration {
    val loginMethod: LoginMethod
    val isFeatureEnabled: Boolean
    val externalAccountUrl: String?
    val forgotPasswordUrl: String?
    val loginTitle: String?
    val loginDescription: String?
    val loginEmailHint: String?
    val loginPasswordHint: String?
    val externalAccountTitle: String?
    val externalAccountDescription: String?
    val externalAccountButtonText: String?
}
