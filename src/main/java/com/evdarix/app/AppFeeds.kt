package com.evdarix.app

import com.evdarix.dependencyinjection.manager.KCArticlesManager
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.dependencies.stores.IArticlesStore
import com.evdarix.lib.mlkc.model.FeedSource
import com.evdarix.lib.mlkc.model.feed.KCFeed
import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.operations.standard.KCRSSLocalFeedsOperation
import com.evdarix.lib.mlkc.utilities.Utils
import com.google.gson.GsonBuilder
import io.reactivex.Maybe
import java.net.HttpURLConnection
import java.net.URL

/**
 * This app's feeds on the kiosk platform: a feed's address answers its articles, and
 * <server>/articles/<mid> one article, as JSON with the KCFeedArticle fields.
 */
private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").create()

/** The body of a GET, or null when the server has no such thing (404). */
private fun download(url: String): String? {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        if (connection.responseCode == HttpURLConnection.HTTP_NOT_FOUND) return null
        if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IllegalStateException("HTTP ${connection.responseCode} for $url")
        return connection.inputStream.reader().readText()
    } finally {
        connection.disconnect()
    }
}

/**
 * Loads the articles missing from the store from the server, storing them under their mid.
 */
class AppArticlesManager(articlesStore: IArticlesStore, private val serverUrl: String) : KCArticlesManager(articlesStore) {

    override fun loadArticle(id: String): Maybe<String> = Maybe.fromCallable {
        download("$serverUrl/articles/$id")?.let { json ->
            val article = gson.fromJson(json, KCFeedArticle::class.java)
            Utils.getRealmInstance().executeTransaction { it.copyToRealmOrUpdate(article) }
            article.mid
        }
    }
}

/**
 * Run on each refresh: stores the feed sources (KCRSSLocalFeedsOperation), then, on the same RSS
 * worker, each enabled feed's articles; the articles a feed no longer lists are disabled.
 */
class AppFeedsRefresh(private val context: KCContext, private val sources: Array<FeedSource>) : Runnable {

    override fun run() {
        context.enqueueOperation(KCRSSLocalFeedsOperation(context, sources))
        context.handlerFor(KCBaseOperation.Worker.RSS).post(::downloadArticles)
    }

    private fun downloadArticles() {
        val realm = Utils.getRealmInstance()
        for (feed in realm.where(KCFeed::class.java).equalTo("disabled", false).findAll()) {
            val json = try {
                download(feed.rawContentUrl ?: continue) ?: continue
            } catch (e: Exception) {
                continue
            }
            val articles = gson.fromJson(json, Array<KCFeedArticle>::class.java)
            realm.executeTransaction {
                val mids = articles.map { it.mid }
                realm.where(KCFeedArticle::class.java).equalTo("feed.mid", feed.mid).findAll()
                    .forEach { article -> article.disabled = article.mid !in mids }
                articles.forEachIndexed { index, article ->
                    article.feed = feed
                    article.position = index
                    realm.copyToRealmOrUpdate(article)
                }
            }
        }
    }
}
