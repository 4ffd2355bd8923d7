/*
 * Loads the product into the view state and header, then fetches all articles, finds the article
 * given at construction to set the position, and opens the articles. refreshState starts this
 * chain through loadProduct. Articles are fetched only after the product loads; if the product
 * fetch fails, the view state becomes Failed and no articles are requested.
 */
package app.reader

import android.content.SharedPreferences
import co.belrovel.onereader.data.article.IArticle
import app.model.HeaderModel

internal class ArticleDetailViewModel(
    readerSessionId: String,
    currentArticle: IArticle?,
    sharedPreferences: SharedPreferences
) : ReaderViewModel(
    readerSessionId,
    sharedPreferences
) {

    init {
        this.currentArticle = currentArticle
    }

    override fun refreshBookmark() {
        readerSession.productRepository.getAllArticles({ articles ->
            // Sync the current position with the current article, if one is set
            this.currentArticle?.let {
                // indexOf gives -1 when the article is not in the returned list, so
                // currentPosition can become -1.
                currentPosition = articles.indexOf(it)
            }
            this.articles = ArrayList(articles)
            openArticles()
        }, {
            // On error the list is emptied and openArticles is not called.
            this.articles = arrayListOf()
        })
    }

    override fun refreshState() {
        loadProduct()
    }

    fun loadProduct() {
        readerSession.productRepository.getProduct({ product ->
            viewStateLiveData.value = ViewState.Loaded(product)
            infoLiveData.value = HeaderModel(
                product.title,
                product.subtitle,
                product.logoImage,
                logo = readerSession.readerSettings.logo
            )
            refreshBookmark()
        }, { error ->
            viewStateLiveData.value = ViewState.Failed(error)
        })
    }

    override fun createInfo(): HeaderModel {
        // Before the product has loaded, this falls back to an empty header.
        return infoLiveData.value ?: HeaderModel()
    }

}
