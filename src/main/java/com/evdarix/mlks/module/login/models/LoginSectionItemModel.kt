/*
 * Holds only the title text of a login section row.
 */
package com.evdarix.mlks.module.login.models

data class LoginSectionItemModel(val title: String): LoginItemModel()
