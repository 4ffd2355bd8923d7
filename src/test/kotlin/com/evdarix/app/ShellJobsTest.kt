package com.evdarix.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.evdarix.lib.mlkc.model.legal.KSLegalConfiguration
import com.evdarix.mlks.R
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.module.about.KSAboutFragment
import com.evdarix.mlks.module.base.KSWebViewDialogFragment
import com.evdarix.mlks.module.feed.KSFeedPagerFragment
import com.evdarix.mlks.module.gdpr.GDPRSettingFragment
import com.evdarix.mlks.module.home.models.HomeMenuItemModel
import com.evdarix.mlks.module.kiosk.KSKioskFragment
import com.evdarix.mlks.module.library.KSLibraryFragment
import com.evdarix.mlks.module.news.KSNewsFragment
import com.evdarix.mlks.module.settings.KSSettingsFragment
import com.evdarix.mlks.module.tutorial.TutorialsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShellJobsTest : WithKioskServer() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun AppActivity.screen(): Fragment? =
        supportFragmentManager.findFragmentById(android.R.id.content)?.takeIf { it is TutorialsFragment }
            ?: supportFragmentManager.findFragmentById(R.id.app_main_container)

    private fun AppActivity.click(item: MenuItem) {
        (item as androidx.appcompat.view.menu.MenuItemImpl).invoke()
        idle()
    }

    private fun AppActivity.startedIntent(): Intent? = shadowOf(this).nextStartedActivity

    @Test
    fun eachMenuItemOpensItsScreen() {
        val legalPages = "https://legal.kiosk.example/"
        val controller = Robolectric.buildActivity(AppActivity::class.java,
            RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.evdarix.mlks"))
        val activity = controller.get()
        activity.mConfiguration.legalConfiguration = object : KSLegalConfiguration() {
            override fun legalNoticeUrl() = legalPages + "notice"
            override fun privacyPolicyUrl() = legalPages + "privacy"
            override fun termsOfSaleUrl() = legalPages + "sale"
            override fun termsOfUseUrl() = legalPages + "use"
        }
        started(controller)
        activity.startedIntent() // the notification permission request (ProgramStartTest)
        // the first start shows the tutorial over the home
        assertTrue(activity.screen() is TutorialsFragment)
        activity.onBackPressed()
        idle()

        // the drawer's and the bottom bar's own items
        val opened = mutableMapOf<String, String?>()
        val drawer = activity.findViewById<NavigationView>(R.id.nav_view_left).menu
        for (index in 0 until drawer.size()) {
            val item = drawer.getItem(index)
            activity.click(item)
            val screen = activity.screen()
            opened[item.title.toString()] = when (screen) {
                is KSWebViewDialogFragment -> "web " + screen.getTitle(activity)
                else -> screen?.javaClass?.simpleName
            } + (activity.startedIntent()?.let { " / " + it.action } ?: "")
            activity.setDefaultModuleAsRootFragment()
            idle()
        }
        val bottom = activity.findViewById<BottomNavigationView>(R.id.home_bottom_navigation_menu).menu
        activity.click(bottom.getItem(1))
        assertTrue(activity.screen() is KSLibraryFragment)
        activity.click(bottom.getItem(0))
        assertTrue(activity.screen() is KSKioskFragment)
        assertEquals(mapOf(
            "Kiosk" to "KSKioskFragment", "My editions" to "KSLibraryFragment", "Settings" to "KSSettingsFragment",
            "Privacy settings" to "GDPRSettingFragment", "Tutorial" to "TutorialsFragment", "About" to "KSAboutFragment",
            "Offers" to "KsOffersFragment", "Sign in" to "LoginFragment",
            "Share the app" to "KSKioskFragment / " + Intent.ACTION_CHOOSER,
            "Legal notice" to "web Legal notice", "Privacy policy" to "web Privacy policy",
            "Terms of sale" to "web Terms of sale", "Terms of use" to "web Terms of use"
        ), opened.filterKeys { it !in listOf("Google account", "Restore purchases") })

        // the items this app's configuration leaves out of its menus, as a menu hands them on
        fun open(type: KSMenuTypeItem, extra: String? = null): Fragment? {
            activity.presenter.onNavigationMenuClicked(HomeMenuItemModel(type, activity.mConfiguration.menu.getDefaultTitle(
                com.evdarix.mlks.config.menu.KSMenuItem(type, 0)), 0, extra, true))
            idle()
            return activity.screen()
        }
        assertTrue(open(KSMenuTypeItem.FEEDS) is KSFeedPagerFragment)
        assertTrue(open(KSMenuTypeItem.NEWS, "https://news.kiosk.example/") is KSNewsFragment)
        val inApp = open(KSMenuTypeItem.URL_IN_APP, "https://page.kiosk.example/") as KSWebViewDialogFragment
        assertEquals("https://page.kiosk.example/", inApp.requireArguments().getString(KSWebViewDialogFragment.ARG_URL))
        open(KSMenuTypeItem.URL, "https://site.kiosk.example/")
        assertEquals(Uri.parse("https://site.kiosk.example/"), activity.startedIntent()!!.data)
        open(KSMenuTypeItem.APP, "com.kiosk.example.other")
        assertEquals(Uri.parse("market://details?id=com.kiosk.example.other"), activity.startedIntent()!!.data)
    }

    @Test
    fun backAtTheRootAsksToExitAndASecondAnswerExits() {
        val activity = launch().get()
        activity.onBackPressed() // the first start's tutorial
        idle()
        activity.onDisplayMenuAsked(KSMenuTypeItem.LIBRARY)
        idle()
        activity.onBackPressed()
        idle()
        assertTrue(activity.screen() is KSLibraryFragment)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.home_exit_dialog_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinksAndTheShortcutOpenTheirScreens() {
        fun opened(intent: Intent): Fragment? {
            val activity = launch(intent).get()
            return activity.supportFragmentManager.findFragmentById(R.id.app_main_container)
        }
        val link = { path: String -> Intent(Intent.ACTION_VIEW, Uri.parse("evdarix://com.evdarix.mlks/$path")) }
        assertTrue(opened(link("library")) is KSLibraryFragment)
        assertTrue(opened(link("settings")) is KSSettingsFragment)
        assertTrue(opened(Intent(Intent.ACTION_MAIN).putExtra("EXTRA_DEEP_LINK", "evdarix://com.evdarix.mlks/consent")) is GDPRSettingFragment)
        val shortcut = Intent(Intent.ACTION_VIEW, Uri.parse("evdarix://com.evdarix.mlks"))
            .putExtra("EXTRA_SHORTCUT_SCREEN", "EXTRA_SHORTCUT_MY_EDITIONS")
        assertTrue(opened(shortcut) is KSLibraryFragment)
    }
}
