/*
 * Lists the supported login methods, each tied to a string type key.
 */
package com.evdarix.lib.mlkc.model.authentication

enum class LoginMethod(val type: String) {
    LOGIN_PASSWORD_V4("loginPasswordV4"),
    LOGIN_PASSWORD_V5("loginPasswordV5"),
    SUBSCRIBER_NUMBER_V4("subscriberNumberV4"),
    OAUTH2_V5("oauth2V5");

    companion object {
        /**
         * Throws NoSuchElementException when no entry's type equals the given string exactly.
         */
        fun from(type: String): LoginMethod {
            return values().first { it.type == type }
        }
    }
}
