/*
 * Tests the consent banner and the consent settings against the kiosk server, starting from an
 * empty store each time. A tracking service added to the tracking manager records each (type,
 * state) pair passed to onConsentsChanged, which shows what reached tracking. The preferences
 * manager is read directly with getSync to show what was saved. Relaunching on the same
 * application checks that saved answers are read back, and when the banner asks again.
 */
package com.evdarix.app

import android.view.View
import android.widget.CompoundButton
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager.KEY
import com.evdarix.lib.mlkc.dependencies.managers.tracking.KCTrackingService
import com.evdarix.lib.mlkc.model.consents.ConsentsType
import com.evdarix.mlks.R
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.module.gdpr.ExemptedCookiesFragment
import com.evdarix.mlks.module.gdpr.GDPRSettingFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GdprTest : WithKioskServer() {

    @Before
    fun start() = freshInstall()

    /**
     * The banner is found through its continue-without-accepting button; null means there is no
     * banner in the view tree.
     */
    private fun banner(root: View): View? = root.findViewById(R.id.continue_without_accepting)

    @Test
    fun theBannerAsksOnFirstStartAndAfterItsTermAndTheSettingsAreSavedAndReadBack() {
        var activity = launch().get()
        // Robolectric keeps one application for the whole test, so this manager also serves every
        // relaunch below.
        val preferences = (activity.application as KSApplication).dependencies.preferencesManager
        val consents = mutableListOf<Pair<ConsentsType, Boolean>>()
        (activity.application as KSApplication).dependencies.trackingManager.addService(object : KCTrackingService() {
            override fun onConsentsChanged(consentType: ConsentsType, newState: Boolean) {
                // Records the changes in order; the last ANALYTICS entry is the state tracking
                // last received.
                consents.add(consentType to newState)
            }
        })
        awaitUntil("the banner") { banner(activity.window.decorView) != null }

        // configure: the settings' switches are saved, reach the tracking manager and are read back
        activity.window.decorView.findViewById<View>(R.id.configure_button).performClick()
        // Configure replaces the banner with the settings screen.
        awaitUntil("the consent settings") { activity.screen() is GDPRSettingFragment }
        assertNull(banner(activity.window.decorView))
        val settings = activity.screen()!!.requireView()
        settings.findViewById<CompoundButton>(R.id.gdpr_analytics_switch).isChecked = true
        settings.findViewById<CompoundButton>(R.id.gdpr_crash_switch).isChecked = false
        // Save stores the switch states. The wait below polls because the tracking callback may
        // arrive later.
        settings.findViewById<View>(R.id.save_button).performClick()
        awaitUntil("the consent saved") { consents.contains(ConsentsType.ANALYTICS to true) }
        // Each default is the opposite of the expected value, so an assertion fails if the key was
        // never written.
        assertTrue(preferences.getSync(KEY.ANALYTICS_ENABLED, false))
        assertFalse(preferences.getSync(KEY.CRASH_REPORT_ENABLED, true))
        // Reopens the settings from the menu; its switches must start from the saved values.
        activity.onDisplayMenuAsked(KSMenuTypeItem.CONSENT)
        awaitUntil("the consent settings again") { activity.screen() is GDPRSettingFragment && activity.screen()!!.view != null }
        assertTrue(activity.screen()!!.requireView().findViewById<CompoundButton>(R.id.gdpr_analytics_switch).isChecked)
        assertFalse(activity.screen()!!.requireView().findViewById<CompoundButton>(R.id.gdpr_crash_switch).isChecked)

        // the audience site is exempted: "learn more" opens the exempted cookies and their switch
        activity.screen()!!.requireView().findViewById<View>(R.id.gdpr_exempt_learn_more).performClick()
        awaitUntil("the exempted cookies") { activity.screen() is ExemptedCookiesFragment && activity.screen()!!.view != null }
        activity.screen()!!.requireView().findViewById<CompoundButton>(R.id.cookies_exempt_functioning_switch).isChecked = false
        activity.screen()!!.requireView().findViewById<View>(R.id.save_button).performClick()
        // Checked with no wait: the value must already be visible to getSync when the click
        // returns.
        assertFalse(preferences.getSync(KEY.EXEMPTED_COOKIES_ENABLED, true))
        // A fresh fragment pushed directly onto the back stack shows whether the saved value is
        // read back.
        activity.pushFragmentToBackStack(ExemptedCookiesFragment())
        awaitUntil("the exempted cookies again") { activity.screen() is ExemptedCookiesFragment && activity.screen()!!.view != null }
        assertFalse(activity.screen()!!.requireView().findViewById<CompoundButton>(R.id.cookies_exempt_functioning_switch).isChecked)

        // answered: no banner at the next start; 401 days later, or with another SDK list, it asks again
        activity = launch().get()
        // Checked straight after launch: an answered consent shows no banner.
        assertNull(banner(activity.window.decorView))
        // Backdates the last change by 401 days in milliseconds (401 × 24 × 3600 × 1000 =
        // 34,646,400,000), one day past the 400-day term named in the wait below.
        preferences.save(KEY.LAST_TIME_CHANGED_COOKIES, System.currentTimeMillis() - 401L * 24 * 3600 * 1000)
        activity = launch().get()
        awaitUntil("the banner after 400 days") { banner(activity.window.decorView) != null }
        // Accept all turns the consents on, which is checked below through the ADS and
        // CRASH_REPORT keys.
        activity.window.decorView.findViewById<View>(R.id.accept_all_button).performClick()
        assertNull(banner(activity.window.decorView))
        assertTrue(preferences.getSync(KEY.ADS_ENABLED, false) && preferences.getSync(KEY.CRASH_REPORT_ENABLED, false))
        // Storing a different SDK list makes the next start ask again.
        preferences.save(KEY.LIST_OF_GDPR_SDKS, "an older list")
        activity = launch().get()
        awaitUntil("the banner for a new SDK list") { banner(activity.window.decorView) != null }
        activity.window.decorView.findViewById<View>(R.id.continue_without_accepting).performClick()
        assertFalse(preferences.getSync(KEY.ANALYTICS_ENABLED, true))
        // last finds an ANALYTICS entry because one was recorded earlier. The wait ends once the
        // latest one is false.
        awaitUntil("the refusal told") { !consents.last { it.first == ConsentsType.ANALYTICS }.second }
    }
}
