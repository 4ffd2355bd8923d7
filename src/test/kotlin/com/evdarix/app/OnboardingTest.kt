/*
 * Checks the tutorial shown on first start. Its pager and tab indicator both have four pages, the
 * welcome subtitle includes the kiosk title, and the skip button closes it. A relaunch shows no
 * tutorial, and the TUTORIAL menu item opens it again.
 */
package com.evdarix.app

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.evdarix.mlks.R
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.module.tutorial.TutorialsFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest : WithKioskServer() {

    @Before
    fun start() = freshInstall()

    @Test
    fun theFirstStartShowsTheTutorialsPagesUntilSkippedAndTheMenuShowsThemAgain() {
        var activity = launch().get()
        // The local function reads the captured var on each call, so after the relaunch it
        // searches the new activity.
        fun tutorial() = activity.supportFragmentManager.fragments.firstOrNull { it is TutorialsFragment }
        awaitUntil("the tutorial") { tutorial()?.view != null }
        // welcome, home, library and sign-in (this app has member accounts; the reader has its own tutorial)
        val pages = tutorial()!!.requireView().findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(4, pages.adapter!!.itemCount)
        assertEquals(4, tutorial()!!.requireView().findViewById<TabLayout>(R.id.into_tab_layout).tabCount)
        val kioskTitle = activity.appConfiguration.kioskTitle(activity)
        // The subtitle is a format string that takes the kiosk title as its argument.
        awaitUntil("the welcome page") { activity.getString(R.string.tutorial_screen_welcome_subtitle, kioskTitle) in texts(pages) }
        pages.currentItem = 2
        // Setting currentItem moves the pager; the wait lets the page change settle before skip is
        // tapped.
        awaitUntil("the last page") { pages.currentItem == 2 }
        tutorial()!!.requireView().findViewById<View>(R.id.skip_button).performClick()
        awaitUntil("the tutorial closed") { tutorial() == null }

        activity = launch().get()
        assertNull(tutorial())
        activity.onDisplayMenuAsked(KSMenuTypeItem.TUTORIAL)
        awaitUntil("the tutorial from the menu") { tutorial()?.view != null }
        assertTrue(tutorial()!!.isVisible)
    }
}
