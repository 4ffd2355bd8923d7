/*
 * Queries the database for one feed article, matching the id against mid or the exact title.
 * findFirst gives null when nothing matches.
 */
package com.evdarix.lib.mlkc.dependencies.stores

import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import com.evdarix.lib.mlkc.utilities.Utils

/**
 * The feed articles kept in the database.
 */
class KCArticlesStore : IArticlesStore {

    override fun getArticleFromId(id: String): KCFeedArticle? =
        Utils.getRealmInstance().where(KCFeedArticle::class.java).equalTo("mid", id).findFirst()

    /**
     * When several articles share a title, only the first match is returned.
     */
    override fun getArticleFromTitle(title: String): KCFeedArticle? =
        Utils.getRealmInstance().where(KCFeedArticle::class.java).equalTo("title", title).findFirst()
}
