package com.evdarix.lib.mlkc.dependencies.managers

import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import io.reactivex.Maybe

interface IArticlesManager : IManager {

    fun getArticleFromId(id: String): Maybe<KCFeedArticle>

    fun getArticleFromTitle(title: String): KCFeedArticle?

    /**
     * Fetches an article missing from the store; emits the id it is stored under.
     */
    fun loadArticle(id: String): Maybe<String>
}
