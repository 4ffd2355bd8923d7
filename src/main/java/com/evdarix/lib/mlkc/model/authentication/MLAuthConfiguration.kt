/*
 * Default IAuthConfiguration that uses login-and-password V4, turns the feature off and supplies
 * no URLs or texts; because the class is open and override members stay open, a subclass can
 * replace any single value.
 */
package com.evdarix.lib.mlkc.model.authentication

open class MLAuthConfiguration : IAuthConfiguration {

    override val loginMethod: LoginMethod
        get() = LoginMethod.LOGIN_PASSWORD_V4

    /**
     * Off by default, so a subclass must override this to switch the feature on.
     */
    override val isFeatureEnabled: Boolean
        get() = false

    override val externalAccountUrl: String?
        get() = null

    override val forgotPasswordUrl: String?
        get() = null

    override val loginTitle: String?
        get() = null

    override val loginDescription: String?
        get() = null

    override val loginEmailHint: String?
        get() = null

    override val loginPasswordHint: String?
        get() = null

    override val externalAccountTitle: String?
        get() = null

    override val externalAccountDescription: String?
        get() = null

    override val externalAccountButtonText: String?
        get() = null
}
