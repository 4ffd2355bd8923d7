// Part of the kiosk platform server stand-in (see KioskServer): the V5 auth server (AuthService):
// device tokens and their refresh, the legacy login, the browser (OAuth2) login and logout pages.
package com.evdarix.kioskserver

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.net.URLEncoder

class V5AuthEndpoint(private val data: KioskData, private val sessions: Sessions, private val baseUrl: String) : HttpHandler {

    private val routes = Routes(mapOf<String, (HttpExchange) -> Unit>(
        "POST token" to ::token,
        "POST legacy/login" to ::legacyLogin,
        "POST oauth2/login" to ::oauth2Login,
        "GET oauth2/authorize" to { loginPage(it, 200, formFields(it.requestURI.rawQuery)) },
        "POST oauth2/authorize" to ::loginForm,
        "POST oauth2/logout" to ::oauth2Logout,
        "GET oauth2/session-end" to ::sessionEnd,
        "GET logout" to ::logout
    ))

    override fun handle(exchange: HttpExchange) = routes.handle(exchange)

    private fun knownClient(clientId: String?) = clientId == data.kiosk.str("client_id")

    private fun refuse(exchange: HttpExchange, status: Int, error: String) = reply(exchange, status, mapOf("error" to error))

    /** grant_type "mobile": a device token; "refresh_token": a new token for that refresh token, else 400. */
    private fun token(exchange: HttpExchange) {
        val request = requestJson(exchange)
        if (!knownClient(request.str("client_id"))) return refuse(exchange, 401, "invalid_client")
        when (request.str("grant_type")) {
            "mobile" -> when {
                request.str("client_secret") != data.kiosk.str("client_secret") -> refuse(exchange, 401, "invalid_client")
                request.str("account_database_id") != data.kiosk.str("device_database") -> refuse(exchange, 400, "invalid_database")
                request.str("device_id").isNullOrEmpty() -> refuse(exchange, 400, "invalid_request")
                else -> reply(exchange, 200, sessions.tokenJson(sessions.open(request.str("device_id")!!, isMember = false)))
            }
            "refresh_token" -> sessions.refresh(request.str("refresh_token"))
                ?.let { reply(exchange, 200, sessions.tokenJson(it)) }
                ?: refuse(exchange, 400, "invalid_grant")
            else -> refuse(exchange, 400, "unsupported_grant_type")
        }
    }

    /**
     * Logs the member in (its login method must be a V5 one) and answers 302 to redirect_uri with
     * the tokens and the state in the fragment; false when the login is refused.
     */
    private fun redirectWithTokens(exchange: HttpExchange, fields: (String) -> String?): Boolean {
        if (!knownClient(fields("client_id")) || fields("account_database_id") != data.kiosk.str("member_database")) return false
        val member = try {
            data.authenticate(fields("login"), fields("password"), "V5")
        } catch (e: KioskData.LoginRefused) {
            return false
        }
        val session = sessions.open(member.str("mid")!!, isMember = true)
        reply(exchange, 302, null, mapOf("Location" to "${fields("redirect_uri")}#${sessions.fragment(session, fields("state"))}"))
        return true
    }

    private fun legacyLogin(exchange: HttpExchange) {
        val request = requestJson(exchange)
        if (!redirectWithTokens(exchange, request::str)) refuse(exchange, 401, "invalid_credentials")
    }

    /** The URL of the login page for this state and redirect. */
    private fun oauth2Login(exchange: HttpExchange) {
        val request = requestJson(exchange)
        if (!knownClient(request.str("client_id")) || request.str("account_database_id") != data.kiosk.str("member_database")) {
            return refuse(exchange, 401, "invalid_client")
        }
        val query = listOf("client_id", "account_database_id", "state", "redirect_uri")
            .joinToString("&") { "$it=${encode(request.str(it))}" }
        reply(exchange, 200, mapOf("url" to "${baseUrl}oauth2/authorize?$query"))
    }

    private fun loginPage(exchange: HttpExchange, status: Int, fields: Map<String, String>) {
        val hidden = listOf("client_id", "account_database_id", "state", "redirect_uri")
            .joinToString("") { "<input type=\"hidden\" name=\"$it\" value=\"${fields[it].orEmpty().escapeHtml()}\">" }
        replyText(exchange, status, "text/html", "<html><body><form method=\"post\" action=\"authorize\">$hidden" +
            "<input name=\"login\"><input name=\"password\" type=\"password\"><button type=\"submit\">Log in</button></form></body></html>")
    }

    private fun loginForm(exchange: HttpExchange) {
        val fields = formFields(exchange.requestBody.reader().readText())
        if (!redirectWithTokens(exchange, fields::get)) loginPage(exchange, 401, fields)
    }

    /** With the member's token: the URL that ends the browser session and returns to redirect_uri. */
    private fun oauth2Logout(exchange: HttpExchange) {
        val session = sessions.find(exchange.requestHeaders.getFirst("Authorization"))
        if (session?.isMember != true) return refuse(exchange, 401, "invalid_token")
        reply(exchange, 200, mapOf("url" to "${baseUrl}oauth2/session-end?redirect_uri=${encode(requestJson(exchange).str("redirect_uri"))}"))
    }

    private fun sessionEnd(exchange: HttpExchange) =
        reply(exchange, 302, null, mapOf("Location" to formFields(exchange.requestURI.rawQuery)["redirect_uri"].orEmpty()))

    /** With the member's token: ends every session of that member. */
    private fun logout(exchange: HttpExchange) {
        val session = sessions.find(exchange.requestHeaders.getFirst("Authorization"))
        if (session?.isMember != true) return refuse(exchange, 401, "invalid_token")
        sessions.closeMember(session.subject)
        reply(exchange, 204, null)
    }

    private fun encode(value: String?) = URLEncoder.encode(value.orEmpty(), "UTF-8")

    private fun String.escapeHtml() = replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
}
