// Part of the kiosk platform server stand-in (see KioskServer): the V4 JSON-RPC 2.0 API. A call
// is POST <v4 base>/<service> with {jsonrpc, method, id, params} (RequestParamsV4); the answer is
// {jsonrpc, id, result: {messages, value}} or {jsonrpc, id, error: {code, message}}
// (NetworkResponseV4). One V4Service per service path.
package com.evdarix.kioskserver

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.util.concurrent.ConcurrentHashMap

fun interface V4Service {
    /** The result's value; a V4Error becomes the answer's error. */
    fun call(method: String, params: JsonObject): Any
}

class V4Error(val code: Int, message: String) : Exception(message) {
    companion object {
        const val METHOD_NOT_FOUND = -32601
        const val UNKNOWN_KIOSK = -42100
        const val UNKNOWN_LOGIN = -42203
        const val WRONG_PASSWORD = -42204
        const val LOGIN_NOT_ALLOWED = -42211

        fun methodNotFound(method: String) = V4Error(METHOD_NOT_FOUND, "method not found: $method")

        fun of(refused: KioskData.LoginRefused) = when (refused.refusal) {
            KioskData.Refusal.UNKNOWN_LOGIN -> V4Error(UNKNOWN_LOGIN, "unknown login")
            KioskData.Refusal.WRONG_PASSWORD -> V4Error(WRONG_PASSWORD, "wrong password")
            KioskData.Refusal.OTHER_API -> V4Error(LOGIN_NOT_ALLOWED, "this member does not log in through this API")
        }
    }
}

class V4Endpoint : HttpHandler {
    /** By path under the V4 base URL, e.g. "member". */
    val services = ConcurrentHashMap<String, V4Service>()

    override fun handle(exchange: HttpExchange) {
        val service = services[exchange.requestURI.path.removePrefix(exchange.httpContext.path)]
        if (exchange.requestMethod != "POST" || service == null) return reply(exchange, 404, mapOf("error" to "not_found"))
        val request = requestJson(exchange)
        val outcome = try {
            "result" to mapOf("messages" to emptyList<Any>(), "value" to service.call(request.str("method").orEmpty(), request.obj("params") ?: JsonObject()))
        } catch (e: V4Error) {
            "error" to mapOf("code" to e.code, "message" to e.message)
        }
        reply(exchange, 200, mapOf("jsonrpc" to "2.0", "id" to request.str("id"), outcome))
    }
}

/** Throws unless params.auth carries the kiosk's basic_auth and business. */
fun KioskData.checkKiosk(params: JsonObject) {
    val auth = params.obj("auth")
    if (auth?.str("basic_auth") != kiosk.str("basic_auth") || auth?.str("business") != kiosk.str("business")) {
        throw V4Error(V4Error.UNKNOWN_KIOSK, "unknown kiosk")
    }
}

/** The member whose sync params ({params: {login, password}}) log in through V4. */
fun KioskData.syncedMember(sync: JsonObject?): JsonObject {
    val credentials = sync?.obj("params")
    return try {
        authenticate(credentials?.str("login"), credentials?.str("password"), "V4")
    } catch (e: KioskData.LoginRefused) {
        throw V4Error.of(e)
    }
}
