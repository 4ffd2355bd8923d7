/*
 * Syncs the stored feed collection with a given list of feed sources, matching them by title,
 * inside a single Realm transaction. Given feeds are created or updated, enabled and positioned by
 * their index in the list, and their URL is refreshed. Stored feeds whose title is absent from the
 * list are disabled rather than deleted. Any exception during the transaction reports failure;
 * otherwise the operation succeeds.
 */
package com.evdarix.lib.mlkc.operations.standard

import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.model.FeedSource
import com.evdarix.lib.mlkc.model.feed.KCFeed
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.general.KCRealm
import io.realm.Realm

/**
 * Store the given feed sources as local feeds and disable the other ones.
 */
class KCRSSLocalFeedsOperation(
    ctx: KCContext,
    val feeds: Array<FeedSource>
) : KCBaseOperation<KCRSSLocalFeedsOperation, KCRSSLocalFeedsOperation.Companion.Response>(ctx, KCBaseOperation.Worker.RSS) {

    /**
     * {@inheritDoc}
     */
    override fun execute() {
        try {
            val realm = Utils.getRealmInstance()

            // executeTransaction commits syncFeeds' changes together, and a thrown exception
            // reaches the catch below.
            realm.executeTransaction {
                syncFeeds(realm)
            }
        }
        catch (e: Exception) {
            triggerFailure()

            return
        }

        triggerSuccess(Companion.Response())
    }

    /**
     * {@inheritDoc}
     */
    override fun finish() { }

    /**
     * Synchronize the realm feed collection with the given one.
     *
     */
    private fun syncFeeds(realm: Realm) {
        // All stored feeds are fetched first so that the ones missing from the list can be
        // disabled afterwards.
        val feedsFromDb = realm.where(KCFeed::class.java).findAll()
        val feedsTitle = mutableListOf<String>()

        feeds.forEachIndexed { index, feed ->
            feedsTitle.add(feed.title)

            val feedFromDb = realm.where(KCFeed::class.java)
                .equalTo("title", feed.title)
                .findFirst()

            if (feedFromDb == null) {
                KCRealm
                    .createWithObjectId(realm, KCFeed::class.java)
                    .let {
                        it.disabled = false
                        // Position follows the feed's index in the given array, so the array order
                        // becomes the display order.
                        it.position = index
                        it.rawContentUrl = feed.url
                        it.title = feed.title
                    }
            }
            else {
                feedFromDb.disabled = false
                feedFromDb.position = index
                feedFromDb.rawContentUrl = feed.url
            }
        }

        feedsFromDb.forEach {
            // Feeds created in the loop have titles in the list, so they stay enabled. For
            // example, with stored titles A and B and given [B], A is disabled and B is enabled.
            it.disabled = !feedsTitle.contains(it.title)
        }
    }

    companion object {
        /**
         * "Opaque" response returned by the operation
         * when it has successfully completed.
         */
        class Response
    }
}
