package com.evdarix.mlks.module.feed.articleLoader

import com.evdarix.lib.mlkc.dependencies.managers.IArticlesManager
import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import com.evdarix.mlks.module.abstracts.BaseContract
import io.reactivex.Maybe

/**
 * Gives the article of a mid: from the store when it is there, else fetched and then read from the
 * store; empty when the article does not exist.
 */
class ArticleInteractor(private val articlesManager: IArticlesManager) : BaseContract.Interactor {

    fun loadArticle(id: String): Maybe<KCFeedArticle> = articlesManager.getArticleFromId(id)
}
