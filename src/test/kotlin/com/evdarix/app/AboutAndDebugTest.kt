/*
 * Drives the kiosk app's about screen and its debug screen under Robolectric. Once the catalogue
 * holds two titles, the test opens the about screen through the menu and checks the version text.
 * It then follows the intents that screen starts: a support mail, a mail with logs attached, the
 * website link, and the hidden gesture that opens DebugActivity. That activity is built
 * separately. There the test browses the database viewer, sorts the title table both ways, opens
 * the info page, and toggles feature switches, checking that preferences store them and that the
 * screen shows them again. The two top-level helpers flatten a view tree so views can be found by
 * type.
 */
package com.evdarix.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager.KEY
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.mlks.R
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.module.about.KSAboutFragment
import com.evdarix.mlks.module.debug.DebugActivity
import com.evdarix.mlks.module.debug.dbviewer.DataBaseViewerFragment
import com.google.android.material.navigation.NavigationView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The views of a tree of the given type, in order. */
inline fun <reified T : View> views(view: View): List<T> = allViews(view).filterIsInstance<T>()

/**
 * Pre-order: the view itself comes first, then each child's subtree in index order, and hidden
 * views are kept. For example, a group with two TextViews gives [group, text1, text2]; views keeps
 * that order while filtering.
 */
fun allViews(view: View): List<View> =
    listOf(view) + (if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList())

@RunWith(RobolectricTestRunner::class)
class AboutAndDebugTest : WithKioskServer() {

    @Before
    fun start() = freshInstall()

    @Test
    fun aboutShowsTheVersionSendsSupportMailsOpensTheWebsiteAndUnlocksTheDebugScreen() {
        val activity = launch().get()
        val application = activity.application as KSApplication
        // Two KCTitle rows match the two title names that the table assertions further down
        // expect.
        awaitUntil("the catalogue") { Realm.getDefaultInstance().where(KCTitle::class.java).count() == 2L }
        activity.onDisplayMenuAsked(KSMenuTypeItem.ABOUT)
        awaitUntil("the about screen") { activity.screen() is KSAboutFragment }
        val about = activity.screen()!!.requireView()
        assertTrue("1.0 (7)" in texts(about))
        // single fails when no button, or more than one, carries the contact label.
        val contact = views<Button>(about).single { it.text == activity.getString(R.string.ks_about_contact_button_text) }

        // contact: a mail to support; a long press joins the logs
        while (shadowOf(activity).nextStartedActivity != null) Unit // what the start asked for
        contact.performClick()
        // peek leaves the intent queued; the next line consumes it, so the long-press check below
        // only sees a newly started activity.
        awaitUntil("the support mail") { shadowOf(activity).peekNextStartedActivity() != null }
        // The started intent wraps the mail intent under EXTRA_INTENT, so the assertions read that
        // inner intent.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("support@morning-press.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("1.0"))
        contact.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)) // the mail is sent right after the label changes
        awaitUntil("the support mail with logs") { shadowOf(activity).peekNextStartedActivity() != null }
        val mailWithLogs = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the presence of an attached stream is checked, not its contents.
        assertNotNull(mailWithLogs.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // the maker's logo opens its website; five quick taps on the app's logo, then a long press, open the debug screen
        val logos = views<ImageView>(about)
        // Because allViews is pre-order, the last ImageView is taken as the maker's logo and the
        // first as the app's. Reordering the layout would swap them.
        logos.last().performClick()
        assertEquals(Uri.parse(activity.getString(R.string.ks_about_evdarix_website)), shadowOf(activity).nextStartedActivity.data)
        // The long press that follows is on the contact button, the same gesture that sent the
        // mail with logs. After the five taps it starts DebugActivity instead.
        repeat(5) { logos.first().performClick() }
        contact.performLongClick()
        // Robolectric only records the start, so the intent is taken here and the activity is
        // built from it by hand.
        val debugIntent = shadowOf(activity).nextStartedActivity
        assertEquals(DebugActivity::class.java.name, debugIntent.component!!.className)

        // the debug screen: the store's classes, a class's rows sorted by a column's header, the info, the feature switches
        val debug = Robolectric.buildActivity(DebugActivity::class.java, debugIntent).setup().get()
        // The viewer sits inside the nav host's child fragment manager, one level below the
        // activity's primary fragment.
        awaitUntil("the database viewer") { debug.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment is DataBaseViewerFragment }
        val host = debug.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_debug) as NavHostFragment
        val viewer = host.childFragmentManager.primaryNavigationFragment as DataBaseViewerFragment
        val classes = viewer.requireView().findViewById<NavigationView>(R.id.nav_view).menu
        val titleItem = (0 until classes.size()).map { classes.getItem(it) }.single { it.title == "Title" }
        // The listener is called directly with the menu item rather than by clicking the
        // navigation view.
        viewer.onNavigationItemSelected(titleItem)
        val table = viewer.requireView().findViewById<WebView>(R.id.web_view)
        // lastLoadDataWithBaseURL holds the last HTML passed to the WebView and stays null until
        // the first load, hence the null-safe checks.
        awaitUntil("the titles' rows") { shadowOf(table).lastLoadDataWithBaseURL?.data?.contains("Morning Courier") == true }
        // The fragment registers this bridge under that name; calling trigger stands in for the
        // page's JavaScript.
        val sort = shadowOf(table).getJavascriptInterface("ml_web_bridge") as DataBaseViewerFragment.BridgeJavascriptInterface
        // The same payload sent twice toggles the direction: first a down arrow before the column
        // name, then an up arrow.
        sort.trigger("sort", "{\"name\":\"name\"}")
        awaitUntil("the rows sorted") { shadowOf(table).lastLoadDataWithBaseURL!!.data.contains("\u2193 name") }
        val descending = shadowOf(table).lastLoadDataWithBaseURL!!.data
        sort.trigger("sort", "{\"name\":\"name\"}")
        awaitUntil("the rows sorted the other way") { shadowOf(table).lastLoadDataWithBaseURL!!.data.contains("\u2191 name") }
        // Only the two title cells are matched. The second load must list them in the reverse
        // order of the first; for example, [Morning Courier, Gardens Monthly] becomes [Gardens
        // Monthly, Morning Courier].
        val names = Regex("<td>(Morning Courier|Gardens Monthly)</td>")
        assertEquals(names.findAll(descending).map { it.value }.toList().reversed(),
            names.findAll(shadowOf(table).lastLoadDataWithBaseURL!!.data).map { it.value }.toList())

        host.navController.navigate(R.id.debug_info)
        awaitUntil("the info") { debug.findViewById<TextView>(R.id.info_text_view)?.text?.isNotBlank() == true }
        host.navController.navigate(R.id.debug_settings)
        awaitUntil("the feature switches") { debug.findViewById<View>(R.id.one_reader_switch) != null }
        // Checking and then unchecking proves the stored value follows the last change.
        debug.findViewById<CompoundButton>(R.id.one_reader_switch).isChecked = true
        debug.findViewById<CompoundButton>(R.id.one_reader_switch).isChecked = false
        debug.findViewById<CompoundButton>(R.id.text_to_speech_switch).isChecked = true
        val preferences = application.dependencies.preferencesManager
        // Each default is the opposite of the expected value, so a missing key fails the
        // assertion.
        assertFalse(preferences.getSync(KEY.ONE_READER_ENABLED, true))
        assertTrue(preferences.getSync(KEY.TEXT_TO_SPEECH_ENABLED, false))
        // Popping and navigating again recreates the settings screen, so the switch has to be
        // restored from the stored preference.
        host.navController.popBackStack()
        host.navController.navigate(R.id.debug_settings)
        awaitUntil("the feature switches again") { debug.findViewById<CompoundButton>(R.id.text_to_speech_switch)?.isChecked == true }
    }
}
