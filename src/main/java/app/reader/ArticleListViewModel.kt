/*
 * Starts from a list position rather than an article. refreshState fetches all articles, takes the
 * article at that position as current, and opens them. The header comes from the current article's
 * issue, then from the last header value, and otherwise is empty.
 */
package app.reader

import android.content.SharedPreferences
import app.model.HeaderModel

internal class ArticleListViewModel(
    readerSessionId: String,
    currentPosition: Int,
    sharedPreferences: SharedPreferences
) : ReaderViewModel(readerSessionId, sharedPreferences) {

    init {
        this.currentPosition = currentPosition
    }

    override fun refreshBookmark() {
        readerSession.productRepository.getAllArticles({ articles ->
            this.articles = ArrayList(articles)
            // The position passed at construction may lie outside the returned list.
            currentArticle = articles.getOrNull(currentPosition)
            openArticles()
        }, {
            // On error the list is emptied and openArticles is not called.
            this.articles = arrayListOf()
        })
    }

    override fun refreshState() {
        refreshBookmark()
    }

    override fun createInfo(): HeaderModel {
        // Any of these can be null: the current article (position out of range) or its issue.
        return currentArticle?.issue?.let { issue ->
            HeaderModel(
                issue.title,
                issue.subtitle,
                issue.logoUrl,
                logo = readerSession.readerSettings.logo
            )
        } ?: infoLiveData.value ?: HeaderModel()
    }

}
