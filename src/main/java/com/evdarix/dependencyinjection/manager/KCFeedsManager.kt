/*
 * Wraps feed store reads in Rx types and holds the deeplink article id set through
 * updateDeeplinkArticleMid.
 */
package com.evdarix.dependencyinjection.manager

import com.evdarix.lib.mlkc.dependencies.managers.IFeedsManager
import com.evdarix.lib.mlkc.dependencies.stores.IFeedsStore
import com.evdarix.lib.mlkc.model.feed.KCFeed

import io.reactivex.Maybe
import io.reactivex.Single

open class KCFeedsManager(private val feedsStore: IFeedsStore): IFeedsManager {
    var deeplinkArticleId : String? = null

    override fun updateDeeplinkArticleMid(articleMid: String?) {
        deeplinkArticleId = articleMid
    }

    /**
     * Single.just reads the store at call time, whereas getFeedFromId waits until subscription to
     * read it.
     */
    override fun getAllFeeds(sorted : Boolean, enabledOnly: Boolean): Single<List<KCFeed>> = Single.just(feedsStore.getAllFeeds(sorted, enabledOnly))

    override fun getFeedFromId(id: String): Maybe<KCFeed> = Maybe.defer {
        val feedFromID = feedsStore.getFeedFromId(id)
        // A missing feed completes empty rather than failing with an error.
        return@defer if (feedFromID != null) Maybe.just(feedFromID) else Maybe.empty()
    }
}
