/*
 * Tests the settings and news menu entries against the kiosk server, starting from an empty store.
 * The settings test flips download switches on the settings screen. It checks that they reach
 * kcContext.settings and the auto-download title list, then relaunches to check that the stored
 * value and the switches are read back. The news test checks the news screen's URL and title, then
 * that onDisplayNewsAsked opens the feeds.
 */
package com.evdarix.app

import android.webkit.WebView
import android.widget.CompoundButton
import com.evdarix.dependencyinjection.manager.KcTitleManager
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.mlks.R
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.core.utilities.model.KSSetting
import com.evdarix.mlks.module.feed.KSFeedPagerFragment
import com.evdarix.mlks.module.news.KSNewsFragment
import com.evdarix.mlks.module.settings.KSSettingsFragment
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsAndNewsTest : WithKioskServer() {

    @Before
    fun start() = freshInstall()

    @Test
    fun theDownloadSettingsReachTheirReadersAndAreReadBack() {
        var activity = launch().get()
        // Waits for two titles in Realm, so the auto-download count below has a loaded catalogue
        // to choose from.
        awaitUntil("the catalogue") { Realm.getDefaultInstance().where(KCTitle::class.java).count() == 2L }
        activity.onDisplayMenuAsked(KSMenuTypeItem.SETTINGS)
        awaitUntil("the settings") { activity.screen() is KSSettingsFragment }
        // Finds the one CompoundButton whose text equals the label; single throws if none or
        // several match.
        fun switch(label: Int) = views<CompoundButton>(activity.screen()!!.requireView()).single { it.text == activity.getString(label) }
        assertFalse(activity.kcContext.settings.isWifiOnly)
        // No save step follows: toggling isChecked must update kcContext.settings at once, as the
        // next assertion checks.
        switch(R.string.settings_cell_wifi_only_title).isChecked = true
        switch(R.string.settings_cell_download_automatically_title).isChecked = true
        assertTrue(activity.kcContext.settings.isWifiOnly)
        // With automatic download on, exactly one of the two titles qualifies.
        assertEquals(1, KcTitleManager.getTitlesForAutoDownload(activity.kcContext, false).size)

        // the next start reads them back
        activity = launch().get()
        // Checks both the stored WIFI_ONLY flag and the settings of the new launch.
        assertTrue(KSSetting.getBoolean(activity.kcContext, "WIFI_ONLY", false) && activity.kcContext.settings.isWifiOnly)
        activity.onDisplayMenuAsked(KSMenuTypeItem.SETTINGS)
        awaitUntil("the settings again") { activity.screen() is KSSettingsFragment }
        assertTrue(switch(R.string.settings_cell_wifi_only_title).isChecked && switch(R.string.settings_cell_download_automatically_title).isChecked)
    }

    @Test
    fun theNewsMenuShowsTheNewsPageAndANewsRequestTheFirstOfFeedsAndNews() {
        val activity = launch().get()
        activity.onDisplayMenuAsked(KSMenuTypeItem.NEWS)
        awaitUntil("the news page") { activity.screen() is KSNewsFragment && activity.screen()!!.view != null }
        // The news screen loads its configured page in the shared custom_web_view.
        assertEquals("https://www.morning-press.example/news", activity.screen()!!.requireView().findViewById<WebView>(R.id.custom_web_view).url)
        assertEquals(activity.getString(R.string.ks_news_title), activity.title)
        activity.onDisplayNewsAsked()
        // A news request replaces the news page with the feeds.
        awaitUntil("the feeds") { activity.screen() is KSFeedPagerFragment }
    }
}
