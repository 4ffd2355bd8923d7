/*
 * Checks that feeds written to the default Realm come back from the feeds manager ordered by
 * position and filtered by their disabled flag, and that a single feed can be found by its id. The
 * database is emptied before each test. The test then creates three feeds in one transaction and
 * reads them back through a manager built on the feeds store.
 */
package com.evdarix.kiosk

import com.evdarix.dependencyinjection.manager.KCFeedsManager
import com.evdarix.lib.mlkc.dependencies.stores.KCFeedsStore
import com.evdarix.lib.mlkc.model.feed.KCFeed
import com.evdarix.lib.mlkc.utilities.general.KCRealm
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedsStoreTest {

    @Before
    fun emptyDatabase() {
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    @Test
    fun feedsAreKeptAndQueriedByPositionAndState() {
        // This is lateinit because the id exists only once the Sport feed has been created inside
        // the transaction; reading it earlier would throw.
        lateinit var sportMid: String
        Realm.getDefaultInstance().executeTransaction { realm ->
            for ((title, position, disabled) in listOf(Triple("Sport", 2, false), Triple("News", 0, false), Triple("Old", 1, true))) {
                KCRealm.createWithObjectId(realm, KCFeed::class.java).apply {
                    this.title = title
                    this.position = position
                    this.disabled = disabled
                    rawContentUrl = "https://feeds.example/$title"
                    if (title == "Sport") sportMid = mid
                }
            }
        }
        val manager = KCFeedsManager(KCFeedsStore())

        // The feeds sit at positions News 0, Old 1 and Sport 2. With the second flag true the
        // disabled Old feed is left out, which leaves News then Sport. With it false, Old stays
        // between them, as the next line expects.
        assertEquals(listOf("News", "Sport"), manager.getAllFeeds(true, true).blockingGet().map { it.title })
        assertEquals(listOf("News", "Old", "Sport"), manager.getAllFeeds(true, false).blockingGet().map { it.title })
        assertEquals("https://feeds.example/Sport", manager.getFeedFromId(sportMid).blockingGet()!!.rawContentUrl)
        // An unknown id gives a null result rather than an error.
        assertEquals(null, manager.getFeedFromId("unknown").blockingGet())
    }
}
