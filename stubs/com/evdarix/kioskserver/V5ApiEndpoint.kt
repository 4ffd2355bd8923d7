// Part of the kiosk platform server stand-in (see KioskServer): the V5 API (MemberService,
// RightsService). Each call needs "Authorization: Bearer" with a live token; the member calls a
// member's.
package com.evdarix.kioskserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

class V5ApiEndpoint(private val data: KioskData, private val sessions: Sessions) : HttpHandler {

    private val routes = Routes(mapOf(
        "GET user" to member { exchange, member ->
            reply(exchange, 200, mapOf("id" to member.subject, "info" to gson.toJson(data.member(member.subject)?.get("info"))))
        },
        "POST user/synchronize" to member { exchange, _ -> reply(exchange, 204, null) },
        "GET rights" to ::rights,
        "POST rights/synchronize" to member { exchange, _ -> reply(exchange, 204, null) }
    ))

    override fun handle(exchange: HttpExchange) = routes.handle(exchange)

    private fun member(answer: (HttpExchange, Sessions.Session) -> Unit): (HttpExchange) -> Unit = { exchange ->
        val session = sessions.find(exchange.requestHeaders.getFirst("Authorization"))
        when {
            session == null -> reply(exchange, 401, mapOf("error" to "invalid_token"))
            !session.isMember -> reply(exchange, 403, mapOf("error" to "member_token_required"))
            else -> answer(exchange, session)
        }
    }

    /** The token's owner's rights: the member's, or every device's for a device token. */
    private fun rights(exchange: HttpExchange) {
        val session = sessions.find(exchange.requestHeaders.getFirst("Authorization"))
            ?: return reply(exchange, 401, mapOf("error" to "invalid_token"))
        val rights = data.rightsOf(if (session.isMember) session.subject else null).map { right ->
            right.deepCopy().apply {
                add("id", remove("mid"))
                remove("member"); remove("term_mid")
            }
        }
        reply(exchange, 200, mapOf("rights" to rights))
    }
}
