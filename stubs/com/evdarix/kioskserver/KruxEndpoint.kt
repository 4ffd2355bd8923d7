// Part of the kiosk platform server stand-in (see KioskServer): the Krux tracking service, which
// can't be reached. It serves the config of the publisher in krux.json at config/<uuid>.json, with
// every endpoint pointing back at this server, and records each request sent to an endpoint (its
// name and query parameters) and answers it with no content. The program fetches its config from
// configUrl() once the system property krux.config.url (AggregatorCore.CONFIG_URL_PROPERTY) holds it.
package com.evdarix.kioskserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.util.concurrent.CopyOnWriteArrayList

class KruxEndpoint(private val data: KioskData, private val baseUrl: () -> String) : HttpHandler {

    class Request(val endpoint: String, val parameters: Map<String, String>)

    /** The endpoint requests received, in order. */
    val requests: MutableList<Request> = CopyOnWriteArrayList()

    /** The config's location, {KPUB_ID} standing for the publisher UUID. */
    fun configUrl(): String = "${baseUrl()}/krux/config/{KPUB_ID}.json"

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix(exchange.httpContext.path)
        when {
            exchange.requestMethod != "GET" -> reply(exchange, 405, mapOf("error" to "method_not_allowed"))
            path == "config/${data.krux.str("publisher")}.json" -> reply(exchange, 200, config())
            path in ENDPOINTS -> {
                requests.add(Request(path, formFields(exchange.requestURI.rawQuery)))
                reply(exchange, 204, null)
            }
            else -> reply(exchange, 404, mapOf("error" to "not_found"))
        }
    }

    private fun config() = mapOf(
        "publisher" to mapOf("uuid" to data.krux.str("publisher")),
        "site" to mapOf("name" to data.krux.str("site")),
        "params" to data.krux.obj("params"),
        "services" to ENDPOINTS.associateWith { "${baseUrl()}/krux/$it" }
    )

    private companion object {
        /** The config's service keys, each served under its own name. */
        val ENDPOINTS = listOf("event", "pixel", "transaction", "userdata", "optout", "consent_get", "consent_set", "remove", "portability")
    }
}
