/*
 * Resolves articles by id from the store, falling back to loadArticle when the id is missing and
 * then reading the store again with the id that load emits. Title lookups go straight to the
 * store.
 */
package com.evdarix.dependencyinjection.manager

import com.evdarix.lib.mlkc.dependencies.managers.IArticlesManager
import com.evdarix.lib.mlkc.dependencies.stores.IArticlesStore
import com.evdarix.lib.mlkc.model.feed.KCFeedArticle

import io.reactivex.Maybe
import io.reactivex.MaybeSource

abstract class KCArticlesManager(private val articleStore: IArticlesStore): IArticlesManager {
    /**
     * Maybe.defer runs the store lookup at each subscription, not when the method is called.
     */
    override fun getArticleFromId(id: String): Maybe<KCFeedArticle> = Maybe.defer {
        val articleFromID = articleStore.getArticleFromId(id)
        val maybe = if (articleFromID != null) Maybe.just(articleFromID) else loadArticle(id).flatMap { findArticleMaybe(it) }
        return@defer maybe
    }

    override fun getArticleFromTitle(title: String): KCFeedArticle? {
        return articleStore.getArticleFromTitle(title)
    }

    private fun findArticleMaybe(it: String): MaybeSource<out KCFeedArticle> {
        val articleFromID1 = articleStore.getArticleFromId(it)
        return if (articleFromID1 != null) Maybe.just(articleFromID1) else Maybe.empty()
    }
}
