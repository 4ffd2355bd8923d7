/*
 * Runs RefreshRepository's background loop against a local server. While the loop runs it must
 * fetch carousels, issues and rights; if started again within its interval it must refresh only
 * what is due; and it must keep making passes until stopped. The test polls with a deadline rather
 * than blocking, draining the main looper between polls so that work posted there goes on.
 */
package com.evdarix.dependencyinjection

import android.os.Looper
import com.evdarix.kioskserver.KioskServer
import com.evdarix.lib.mlkc.dependencies.managers.device.DateManager
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.lib.mlkc.model.carousel.KCCarousel
import io.realm.Realm
import io.realm.RealmObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefreshRepositoryTest {
    private lateinit var server: KioskServer

    @Before
    fun start() {
        server = KioskServer().start()
    }

    @After
    fun stop() = server.stop()

    /**
     * Counts every row of the given Realm model type in the default instance.
     */
    private fun count(type: Class<out RealmObject>) = Realm.getDefaultInstance().where(type).count()

    @Test
    fun loopRefreshesWhatIsDueBetweenStartAndStop() {
        val module = kioskModule(server, LoginMethod.LOGIN_PASSWORD_V4)
        module.kcContext.settings.carouselSourceUrls = setOf(server.carousels.url("catalog"))
        // A connected member whose last update date has been deleted makes the member refresh due
        // on the first pass.
        module.memberStore.saveConnectedMember("claire@example.org", "north-wind-42", "member-claire", null, RuntimeEnvironment.getApplication()).blockingAwait()
        module.memberStore.deleteLastUpdateAt()
        val refresh = module.refreshRepository

        refresh.start()
        // Waits up to ten seconds for a carousel and every issue the server lists; if the deadline
        // passes, the assertions after stop fail on whatever was still missing.
        val deadline = System.currentTimeMillis() + 10_000
        while ((count(KCCarousel::class.java) == 0L || count(KCIssue::class.java) < server.data.issues.size) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        refresh.stop()

        assertEquals(1L, count(KCCarousel::class.java))
        assertEquals(server.data.issues.size.toLong(), count(KCIssue::class.java))
        assertEquals(listOf("issue-courier-1201", "issue-courier-1202", "issue-gardens-84"), issuesWithRight())
        assertTrue(DateManager().isAfterCurrentDate(module.memberStore.refreshAt))
        assertTrue(DateManager().isAfterCurrentDate(module.rightsStore.refreshAt))

        // started again within the refresh interval: the rights, due again, are refreshed; the contents are not
        val lastRefresh = refresh.lastRefreshDate
        // Invalidating only the rights makes them due again while the contents stay inside their
        // interval, so lastRefreshDate must remain the very same object, as assertSame checks.
        module.rightsRepository.invalidate().blockingAwait()
        refresh.start()
        refresh.stop()
        assertTrue(DateManager().isAfterCurrentDate(module.rightsStore.refreshAt))
        assertSame(lastRefresh, refresh.lastRefreshDate)

        // the loop goes on: a refresh that falls due while it runs is made on a later pass
        refresh.start()
        // Setting lastRefreshDate to null after start marks the contents as never refreshed;
        // waiting up to fifteen seconds leaves the loop time for another pass to set it.
        refresh.lastRefreshDate = null
        val later = System.currentTimeMillis() + 15_000
        while (refresh.lastRefreshDate == null && System.currentTimeMillis() < later) Thread.sleep(50)
        refresh.stop()
        assertTrue(refresh.lastRefreshDate != null)
    }
}
