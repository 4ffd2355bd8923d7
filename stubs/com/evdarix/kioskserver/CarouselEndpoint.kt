// Part of the kiosk platform server stand-in (see KioskServer): the marketing carousels, one JSON
// document per URL (GET <base>/carousels/<name>.json, CarouselResponse), from carousels.json; the
// image paths there are resolved against the server, which serves them from the data folder (image).
package com.evdarix.kioskserver

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File

class CarouselEndpoint(private val data: KioskData, private val baseUrl: () -> String) : HttpHandler {

    fun url(name: String) = "${baseUrl()}/carousels/$name.json"

    override fun handle(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix(exchange.httpContext.path).removeSuffix(".json")
        val slides = data.carousels.getAsJsonArray(name)
        if (exchange.requestMethod != "GET" || slides == null) return reply(exchange, 404, mapOf("error" to "not_found"))
        reply(exchange, 200, mapOf("slides" to slides.map { slide(it.asJsonObject) }))
    }

    private fun slide(slide: JsonObject) = mapOf(
        "action" to slide.str("action"),
        "images" to slide.obj("images")?.entrySet()?.associate { (screen, images) ->
            screen to images.asJsonObject.entrySet().associate { (layer, path) -> "${layer}_url" to "${baseUrl()}/${path.asString}" }
        }
    )

    /** GET <base>/images/<name>: the PNG of that name in the data folder's images, else 404. */
    fun image(exchange: HttpExchange) {
        val file = File(data.folder, "images/" + exchange.requestURI.path.removePrefix(exchange.httpContext.path))
        if (exchange.requestMethod != "GET" || !file.isFile) return reply(exchange, 404, mapOf("error" to "not_found"))
        val bytes = file.readBytes()
        exchange.responseHeaders.set("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
