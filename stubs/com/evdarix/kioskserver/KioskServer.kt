// Stand-in for the kiosk platform server (V4 JSON-RPC API with the core's services and the release
// archives, V5 API and V5 auth server), the Krux tracking service (KruxEndpoint), the marketing
// carousels (CarouselEndpoint), the news feeds and articles (FeedsEndpoint) and the OJD audience counter (/ojd/, pings recorded), which can't be had: a small HTTP server on 127.0.0.1 that computes every answer from the JSON files of its
// data folder (stubs/kiosk-server-data) and the request. Written from the callers' services
// (APIV4Service, AuthService, MemberService, RightsService) and DTOs.
//
// Start: val server = KioskServer().start(); point the program at it with
// server.apiConfiguration() (or by overriding v4BaseUrl/v5BaseUrl/v5AuthBaseUrl of an
// ApiConfiguration with v4BaseUrl()/v5BaseUrl()/v5AuthBaseUrl()); server.stop() at the end.
// More V4 services go into v4.services under their path, more routes into http.createContext.
package com.evdarix.kioskserver

import com.evdarix.networking.ApiConfiguration
import com.evdarix.networking.IApiConfiguration
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class KioskServer(dataFolder: File = File("stubs/kiosk-server-data"), contentFolder: File = File("src/test/resources")) {

    val data = KioskData(dataFolder)
    val sessions = Sessions(data.kiosk.long("token_lifetime_seconds") ?: 3600L)
    val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val v4 = V4Endpoint()
    val krux = KruxEndpoint(data) { baseUrl }
    val carousels = CarouselEndpoint(data) { baseUrl }
    val core = CoreV4Services(data, contentFolder) { baseUrl }
    val articles = ArticleSearch(data) { baseUrl }
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /** The OJD audience pings received at /ojd/ (their query parameters), in order. */
    val ojdPings: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        v4.services["member"] = MemberV4Service(data)
        v4.services["right"] = RightV4Service(data)
        core.install(this)
        articles.install(this)
        serve("/4.0/", v4)
        serve("/v5/", V5ApiEndpoint(data, sessions))
        serve("/auth/", V5AuthEndpoint(data, sessions, v5AuthBaseUrl()))
        serve("/krux/", krux)
        serve("/carousels/", carousels)
        serve("/images/") { carousels.image(it) }
        serve("/releases/") { core.serveRelease(it) }
        FeedsEndpoint(data).let { serve("/feeds/", it); serve("/articles/", it) }
        serve("/ojd/") { ojdPings.add(formFields(it.requestURI.rawQuery)); reply(it, 204, null) }
        http.executor = executor
    }

    fun start(): KioskServer = apply { http.start() }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    fun v4BaseUrl(): String = "$baseUrl/4.0/"

    fun v5BaseUrl(): String = "$baseUrl/v5/"

    fun v5AuthBaseUrl(): String = "$baseUrl/auth/"

    /** The program's API configuration pointed at this server, with the kiosk's credentials. */
    fun apiConfiguration(): IApiConfiguration = object : ApiConfiguration() {
        override fun v4BaseUrl(): String = this@KioskServer.v4BaseUrl()
        override fun v5BaseUrl(): String = this@KioskServer.v5BaseUrl()
        override fun v5AuthBaseUrl(): String = this@KioskServer.v5AuthBaseUrl()
        override fun getKioskBasicAuth(): String? = data.kiosk.str("basic_auth")
        override fun getKioskBusinessMid(): String? = data.kiosk.str("business")
        override fun getKioskPointOfSaleMid(): String? = data.kiosk.str("point_of_sale")
        override fun getMemberDatabaseMid(): String? = data.kiosk.str("member_database")
        override fun getDeviceDatabaseMid(): String? = data.kiosk.str("device_database")
        override fun getClientId(): String? = data.kiosk.str("client_id")
        override fun getClientSecret(): String? = data.kiosk.str("client_secret")
    }

    /** A handler that throws answers 500 with the error, so the client sees a reply, not a cut. */
    private fun serve(path: String, handler: HttpHandler) {
        http.createContext(path) { exchange ->
            try {
                handler.handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, mapOf("error" to e.toString()))
            } finally {
                exchange.close()
            }
        }
    }
}

/** Answers each "METHOD path" (the path under its context) with its handler, anything else 404. */
class Routes(private val routes: Map<String, (HttpExchange) -> Unit>) : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix(exchange.httpContext.path)
        val route = routes["${exchange.requestMethod} $path"]
        if (route == null) reply(exchange, 404, mapOf("error" to "not_found")) else route(exchange)
    }
}

internal val gson = Gson()

fun requestJson(exchange: HttpExchange): JsonObject =
    JsonParser.parseString(exchange.requestBody.reader().readText().ifBlank { "{}" }).asJsonObject

/** The query's or a form body's fields, decoded. */
fun formFields(encoded: String?): Map<String, String> =
    encoded.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

/** Sends body as JSON (nulls left out); a null body sends none. */
fun reply(exchange: HttpExchange, status: Int, body: Any?, headers: Map<String, String> = emptyMap()) =
    replyText(exchange, status, "application/json", body?.let { gson.toJson(it) }, headers)

fun replyText(exchange: HttpExchange, status: Int, contentType: String, text: String?, headers: Map<String, String> = emptyMap()) {
    headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
    if (text == null) {
        exchange.sendResponseHeaders(status, -1)
    } else {
        val bytes = text.toByteArray()
        exchange.responseHeaders.set("Content-Type", "$contentType; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

fun JsonObject.long(name: String): Long? = get(name)?.takeUnless { it.isJsonNull }?.asLong

fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeUnless { it.isJsonNull }?.asJsonObject
