// Part of the kiosk platform server stand-in (see KioskServer): the news feeds and their articles,
// from feeds.json. GET <base>/feeds/<feed id> answers the feed's articles (the KCFeedArticle
// fields, newest first); GET <base>/articles/<mid> answers one article, 404 when no feed has it.
package com.evdarix.kioskserver

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

class FeedsEndpoint(private val data: KioskData) : HttpHandler {

    override fun handle(exchange: HttpExchange) {
        val (kind, id) = exchange.requestURI.path.trim('/').split('/').let { it.first() to it.getOrNull(1) }
        val answer: Any? = when {
            exchange.requestMethod != "GET" -> null
            kind == "feeds" -> data.feeds.firstOrNull { it.str("id") == id }
                ?.getAsJsonArray("articles")?.map { it.asJsonObject }?.sortedByDescending { it.str("publicationDate") }
            kind == "articles" -> data.feeds.flatMap { feed -> feed.getAsJsonArray("articles").map { it.asJsonObject } }
                .firstOrNull { it.str("mid") == id }
            else -> null
        }
        if (answer == null) reply(exchange, 404, mapOf("error" to "not_found")) else reply(exchange, 200, answer)
    }
}
