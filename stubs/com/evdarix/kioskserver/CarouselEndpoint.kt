// Part of the kiosk platform server stand-in (see KioskServer): the marketing carousels, one JSON
// document per URL (GET <base>/carousels/<name>.json, CarouselResponse), from carousels.json; the
// image paths there are resolved against the server.
package com.evdarix.kioskserver

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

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
}
