/*
 * Names which kind of token a request uses: device, member, or none.
 */
package com.evdarix.networking.v5.model.dto

enum class TokenType {

    DEVICE,
    MEMBER,
    NONE

}
