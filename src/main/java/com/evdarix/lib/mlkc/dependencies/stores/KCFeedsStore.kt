/*
 * Builds a feed query step by step: an optional filter on disabled, then an optional sort on
 * position.
 */
package com.evdarix.lib.mlkc.dependencies.stores

import com.evdarix.lib.mlkc.model.feed.KCFeed
import com.evdarix.lib.mlkc.utilities.Utils

/**
 * The RSS feeds kept in the database (KCRSSLocalFeedsOperation writes them).
 */
class KCFeedsStore : IFeedsStore {

    override fun getAllFeeds(sorted: Boolean, enabledOnly: Boolean): List<KCFeed> {
        var query = Utils.getRealmInstance().where(KCFeed::class.java)
        if (enabledOnly) {
            // When enabledOnly is false, disabled feeds are returned too.
            query = query.equalTo("disabled", false)
        }
        if (sorted) {
            query = query.sort("position")
        }
        // Returns Realm's query results as the list, not a copied list.
        return query.findAll()
    }

    override fun getFeedFromId(id: String): KCFeed? =
        Utils.getRealmInstance().where(KCFeed::class.java).equalTo("mid", id).findFirst()
}
