/*
 * Declares feed lookup as RxJava streams: all feeds as a Single, and a single feed by id as a
 * Maybe.
 */
package com.evdarix.lib.mlkc.dependencies.managers

import com.evdarix.lib.mlkc.model.feed.KCFeed
import io.reactivex.Maybe
import io.reactivex.Single

interface IFeedsManager : IManager {

    fun getAllFeeds(sorted: Boolean = true, enabledOnly: Boolean = false): Single<List<KCFeed>>
    fun getFeedFromId(id: String): Maybe<KCFeed>
    fun updateDeeplinkArticleMid(articleMid: String?)
}
