package com.evdarix.mlks

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.evdarix.app.AppActivity
import com.evdarix.app.WithKioskServer
import com.evdarix.app.awaitUntil
import com.evdarix.app.launch
import com.evdarix.app.texts
import androidx.appcompat.app.AlertDialog
import com.evdarix.mlks.core.ui.issue.KSFrontIssueView
import com.evdarix.mlks.core.ui.issue.KSIssueView
import com.evdarix.mlks.core.ui.marketing.KSMarketingCarouselView
import com.evdarix.mlks.module.kiosk.KSKioskFragment
import com.evdarix.mlks.module.kiosk.KSTitlePagerFragment
import com.evdarix.mlks.module.kiosk.catalog.KSKioskCatalogFragment
import com.evdarix.mlks.module.kiosk.catalog.KSKioskCategoryDetailFragment
import com.evdarix.mlks.module.kiosk.catalog.views.KSKioskCatalogCategoryTitleView
import com.evdarix.mlks.module.kiosk.catalog.views.KSKioskCatalogCategoryView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The views of this type in the tree, in order. */
inline fun <reified T : View> viewsOf(view: View): List<T> = allViews(view).filterIsInstance<T>()

fun allViews(view: View): List<View> =
    listOf(view) + (if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList())

/** Lays the activity's window out again and runs the main looper until the condition holds. */
fun AppActivity.awaitScreen(what: String, timeoutMillis: Long = 20_000, condition: (View) -> Boolean) {
    val root = window.decorView
    try {
        awaitUntil(what, timeoutMillis) { root.requestLayout(); shadowOf(Looper.getMainLooper()).idle(); condition(root) }
    } catch (e: IllegalStateException) {
        throw IllegalStateException("${e.message}; on screen: $shownFragment ${texts(root)}", e)
    }
}

/** The screen shown in the main container. */
val AppActivity.shownFragment get() = supportFragmentManager.findFragmentById(R.id.app_main_container)

// Native graphics as in ProgramStart: the program's tests then share a sandbox apart from the Krux test, which
// reads every request of the process-wide Krux queue that AppActivity fills.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
class KioskScreensTest : WithKioskServer() {

    @Test
    fun kioskShowsTheCatalogueAndOpensCategoriesAndTitles() {
        val activity = launch().get()
        activity.onBackPressed() // the first start's tutorial
        activity.awaitScreen("the catalogue's categories with their titles") { root ->
            viewsOf<KSKioskCatalogCategoryView>(root).map { it.category?.name to texts(it) }.let { rows ->
                rows.map { it.first } == listOf("News", "Home and garden") &&
                    rows[0].second == listOf("News", "Morning Courier") && rows[1].second == listOf("Home and garden", "Gardens Monthly")
            }
        }
        val kiosk = activity.shownFragment as KSKioskFragment
        assertTrue(kiosk.currentFragment is KSKioskCatalogFragment)
        activity.awaitScreen("the catalogue's carousel") { viewsOf<KSMarketingCarouselView>(it).isNotEmpty() }

        viewsOf<KSKioskCatalogCategoryView>(activity.window.decorView)[1].headerView.performClick()
        activity.awaitScreen("the category's titles") { activity.shownFragment is KSKioskCategoryDetailFragment && "Gardens Monthly" in texts(it) }
        activity.onBackPressedDispatcher.onBackPressed()
        activity.awaitScreen("the catalogue again") { activity.shownFragment is KSKioskFragment && viewsOf<KSKioskCatalogCategoryView>(it).isNotEmpty() }

        viewsOf<KSKioskCatalogCategoryTitleView>(activity.window.decorView).first { it.title?.name == "Gardens Monthly" }.performClick()
        activity.awaitScreen("the title pager on the title's last issue") {
            activity.shownFragment is KSTitlePagerFragment && "Monday, April 1, 2024" in texts(it)
        }
    }

    /** The title page's front issue, once it shows this issue. */
    private fun AppActivity.frontIssue(date: String): KSFrontIssueView {
        awaitScreen("the front issue of $date") { root -> viewsOf<KSFrontIssueView>(root).any { it.issueTextView.text == date } }
        return viewsOf<KSFrontIssueView>(window.decorView).first { it.issueTextView.text == date }
    }

    /** The catalogue's title with this name, tapped. */
    private fun AppActivity.openTitle(name: String) {
        awaitScreen("the catalogue's $name") { root -> viewsOf<KSKioskCatalogCategoryTitleView>(root).any { it.title?.name == name } }
        viewsOf<KSKioskCatalogCategoryTitleView>(window.decorView).first { it.title?.name == name }.performClick()
    }

    @Test
    fun titleScreenListsTheVersionsIssuesNewestFirstAndPicksAnotherVersion() {
        val activity = launch().get()
        activity.openTitle("Morning Courier")
        val front = activity.frontIssue("Monday, April 15, 2024")
        activity.awaitScreen("the older issues under the front one") { root ->
            viewsOf<KSIssueView>(root).map { it.textView.text.toString() } == listOf("3/15/24", "3/14/24")
        }
        // neither free nor granted: for sale
        assertEquals("Buy", front.actionButton.text.toString())
        assertEquals("National edition", front.versionButton.text.toString())
        assertEquals(View.VISIBLE, front.versionButton.visibility)

        front.versionButton.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("National edition", "City edition"), (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() })
        picker.listView.performItemClick(null, 1, 1)
        val city = activity.frontIssue("Friday, March 15, 2024")
        assertEquals("City edition", city.versionButton.text.toString())
        activity.awaitScreen("the city edition alone") { root -> viewsOf<KSIssueView>(root).isEmpty() }
    }
}
