/*
 * Tests GetCarouselUseCase: refreshing from a set of source URLs stores a carousel for each known
 * URL, an unknown URL adds nothing, a second refresh replaces the slides instead of appending, and
 * observeCarousel reports the stored source URLs.
 */
package com.evdarix.domain

import android.os.Looper
import com.evdarix.domain.carousel.GetCarouselUseCase
import com.evdarix.kioskserver.KioskServer
import com.evdarix.lib.mlkc.model.carousel.KCCarousel
import com.evdarix.lib.mlkc.model.carousel.KCCarouselSlide
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetCarouselUseCaseTest {
    private lateinit var server: KioskServer

    @Before
    fun start() {
        // No dependency module is built in this class, so the database is emptied here.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        server = KioskServer().start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun carouselsAreRefreshedFromTheirUrlsAndObserved() {
        val useCase = GetCarouselUseCase()
        val observed = mutableListOf<List<String>>()
        // observeForever needs no lifecycle owner; the LiveData delivers on the main looper, so
        // the last recorded value is read only after idle.
        useCase.observeCarousel().observeForever { carousels: RealmResults<KCCarousel> -> observed.add(carousels.map { it.sourceUrl }) }
        val catalog = server.carousels.url("catalog")
        val urls = setOf(catalog, server.carousels.url("title-gardens"), server.carousels.url("unknown"))

        // Both refreshes use the same set; the catalog carousel has three slides, and a total of
        // four slides holds only if the second refresh did not add copies.
        runBlocking { useCase.refreshCarousels(urls) }
        runBlocking { useCase.refreshCarousels(urls) }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(urls - server.carousels.url("unknown"), observed.last().toSet())
        val slides = Realm.getDefaultInstance().where(KCCarousel::class.java).equalTo("mSourceUrl", catalog).findFirst()!!.slides
        assertEquals(listOf("evdarix://com.evdarix.mlks/offers", "evdarix://com.evdarix.mlks/article/article-harbour", "https://www.example.com/subscribe"), slides.map { it.action })
        assertEquals("${server.baseUrl}/images/offers.png", slides[0]!!.largeScreenForegroundUrl)
        assertEquals("${server.baseUrl}/images/catalog-bg.png", slides[0]!!.smallScreenBackgroundUrl)
        // the second refresh replaced the slides
        assertEquals(4L, Realm.getDefaultInstance().where(KCCarouselSlide::class.java).count())
    }
}
