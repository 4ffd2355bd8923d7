/*
 * Describes a link row whose mutable click listener does nothing by default.
 */
package com.evdarix.mlks.module.login.models

data class LoginLinkItemModel(val description: String?, val buttonText: String, var buttonClickListener: () -> Unit = {}): LoginItemModel()
