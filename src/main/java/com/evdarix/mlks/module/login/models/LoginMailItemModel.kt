/*
 * Holds the mail form flags, and both callbacks are mutable and start as null.
 */
package com.evdarix.mlks.module.login.models

data class LoginMailItemModel(val isDescriptionEnabled: Boolean, val isIdentifierEnabled: Boolean, val isPasswordEnabled: Boolean, val isResetPasswordEnabled: Boolean, var loginClickListener: ((String, String) -> Unit)? = null, var resetPasswordClickListener: ((String) -> Unit)? = null): LoginItemModel()
