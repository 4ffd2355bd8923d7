package com.evdarix.lib.mlkc.dependencies.stores

import com.evdarix.lib.mlkc.model.feed.KCFeed

interface IFeedsStore {

    /**
     * Feeds by position when sorted; only those not disabled when enabledOnly.
     */
    fun getAllFeeds(sorted: Boolean, enabledOnly: Boolean): List<KCFeed>

    fun getFeedFromId(id: String): KCFeed?
}
