// Part of the kiosk platform server stand-in (see KioskServer): the V4 article search (service
// "article", method "search", called by the kiosk's SearchManager) over the articles of the data
// folder's articles.json ({mid, issue, title, page, text}). An article matches when its title or
// text holds every word of the query; the date filter keeps issues at most max_age_days old (0:
// any), the titles filter the issues of those titles. Results are newest first, PAGE_SIZE a page
// (pages from 1); a search without results suggests the title words that start like the query's.
package com.evdarix.kioskserver

import com.google.gson.JsonObject
import java.time.LocalDate

class ArticleSearch(private val data: KioskData, private val baseUrl: () -> String) {

    private val articles = data.list("articles.json")

    fun install(server: KioskServer) {
        server.v4.services["article"] = V4Service { method, params ->
            if (method != "search") throw V4Error.methodNotFound(method)
            data.checkKiosk(params)
            search(params)
        }
    }

    private fun words(text: String?) = text.orEmpty().lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }

    private fun search(params: JsonObject): Map<String, Any> {
        val query = words(params.str("query"))
        val page = params.get("page")?.asInt?.coerceAtLeast(1) ?: 1
        val days = params.get("max_age_days")?.asLong ?: 0
        val titles = params.getAsJsonArray("titles")?.map { it.asString }.orEmpty()
        val found = articles.mapNotNull { article -> data.issues.firstOrNull { it.str("mid") == article.str("issue") }?.let { article to it } }
            .filter { (article, _) -> query.isNotEmpty() && (words(article.str("title")) + words(article.str("text"))).containsAll(query) }
            .filter { (_, issue) -> days == 0L || !LocalDate.parse(issue.str("date")).isBefore(LocalDate.now().minusDays(days)) }
            .filter { (_, issue) -> titles.isEmpty() || data.version(issue.str("version"))?.str("title") in titles }
            .sortedByDescending { (_, issue) -> issue.str("date") }
        val suggestions = if (found.isNotEmpty() || query.isEmpty()) emptyList() else
            articles.flatMap { words(it.str("title")) }.distinct().filter { word -> query.any { word != it && word.startsWith(it.take(3)) } }
        return mapOf(
            "page" to page,
            "nbPages" to (found.size + PAGE_SIZE - 1) / PAGE_SIZE,
            "results" to found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { (article, issue) -> result(article, issue, query) },
            "suggestions" to suggestions.map { mapOf("text" to it) }
        )
    }

    private fun result(article: JsonObject, issue: JsonObject, query: List<String>) = mapOf(
        "mid" to article.str("mid"),
        "issueMid" to issue.str("mid"),
        "title" to article.str("title"),
        "mainTitle" to data.title(data.version(issue.str("version"))?.str("title"))?.str("title"),
        "publicationDate" to issue.str("date"),
        "coverPath" to "${baseUrl()}/4.0/covers/${issue.str("mid")}/thumbnail",
        "startPage" to (article.get("page")?.asInt ?: 0),
        "highlights" to listOf(article.str("text").orEmpty().split(' ').joinToString(" ") { word ->
            if (words(word).any { it in query }) "<em class=\"highlight\">$word</em>" else word
        })
    )

    companion object {
        const val PAGE_SIZE = 10
    }
}
