/*
 * End-to-end Robolectric tests that drive the kiosk app against the WithKioskServer fixture
 * through its catalogue, title pages, search, downloads, reader and library. Every test begins
 * with startFresh, then taps views and waits for the next screen with awaitScreen. awaitScreen
 * lays the window out again and idles the main looper inside awaitUntil until a predicate on the
 * decor view holds. stepUntil instead runs one looper task at a time, so that short-lived states
 * such as download progress can be seen between tasks. Small helpers (openTitle, frontIssue,
 * tapIssue, libraryShows, startedReader) wrap these waits, and newProcess clears the static issue
 * tracker before each test.
 */
package com.evdarix.mlks

import android.os.Looper
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import com.evdarix.mlks.core.ui.search.KSSearchFragment
import com.evdarix.mlks.core.ui.search.articles.SearchArticlesView
import com.evdarix.mlks.core.ui.search.articles.filters.DATE_FILTER
import com.evdarix.mlks.core.ui.search.articles.filters.Item
import com.evdarix.mlks.core.ui.search.manager.SearchManager
import com.evdarix.mlks.core.ui.search.titles.SearchTitlesView
import com.evdarix.mlks.core.ui.search.views.SearchEditText
import searchpager.SearchPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.core.utilities.issue.KSIssueTracker
import com.evdarix.lib.mlkc.model.KCIssue
import java.time.Duration
import com.evdarix.app.holdReleases
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.belrovel.onereader.feature.OneReaderActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import android.view.View
import com.evdarix.app.AppActivity
import com.evdarix.app.WithKioskServer
import com.evdarix.app.awaitUntil
import com.evdarix.mlks.module.startFresh
import com.evdarix.mlks.module.openAccount
import com.evdarix.mlks.module.signIn
import com.evdarix.mlks.module.mainMember
import com.evdarix.mlks.module.library.KSLibraryFragment
import com.evdarix.mlks.module.library.KSLibraryPageFragment
import com.evdarix.mlks.core.ui.selectable.KSSelectableItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.menu.MenuItemImpl
import android.widget.Spinner
import android.widget.ImageView
import com.evdarix.app.articleHtml
import com.evdarix.mlks.module.feed.article.ArticleFragment
import com.evdarix.mlks.module.offers.KsOffersFragment
import com.evdarix.mlks.core.ui.search.articles.filters.ArticlesFiltersFragment
import com.evdarix.app.texts
import com.evdarix.app.views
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Lays the activity's window out again and runs the main looper until the condition holds. */
fun AppActivity.awaitScreen(what: String, timeoutMillis: Long = 60_000, condition: (View) -> Boolean) {
    // The decor view is read once and stays the same object while fragments are swapped inside it,
    // so each poll inspects whatever screen is current.
    val root = window.decorView
    try {
        // Each poll asks for a layout before idling, so views posted since the last poll are
        // measured and positioned when the condition reads them; carouselPage, for one, needs
        // non-zero widths and lefts. The idle then runs every due main-looper task, including that
        // layout pass.
        awaitUntil(what, timeoutMillis) { root.requestLayout(); shadowOf(Looper.getMainLooper()).idle(); condition(root) }
    } catch (e: IllegalStateException) {
        // A timeout that surfaces as an IllegalStateException is thrown again with the fragment in
        // the main container and every text on screen added to its message, and the first
        // exception is kept as the cause.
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

    /** Each test starts the program anew, as a new process would: the issue tracker of an earlier one is dropped. */
    @Before
    fun newProcess() {
        KSIssueTracker.instance = null
    }

    // Covers the catalogue's two category rows, a category's detail screen, a title's pager, two
    // back presses through that stack, and each carousel slide's target screen.
    @Test
    fun kioskShowsTheCatalogueAndOpensCategoriesAndTitles() {
        val activity = startFresh()
        // The category names are compared first, and && short-circuits, so rows[0] and rows[1] are
        // only read once exactly two rows exist; with fewer rows an IndexOutOfBoundsException
        // would end the wait early. Each row's texts must be its header followed by its single
        // title.
        activity.awaitScreen("the catalogue's categories with their titles") { root ->
            views<KSKioskCatalogCategoryView>(root).map { it.category?.name to texts(it) }.let { rows ->
                rows.map { it.first } == listOf("News", "Home and garden") &&
                    rows[0].second == listOf("News", "Morning Courier") && rows[1].second == listOf("Home and garden", "Gardens Monthly")
            }
        }
        // The catalogue is a child screen of the kiosk fragment, which stays in the main
        // container.
        val kiosk = activity.shownFragment as KSKioskFragment
        assertTrue(kiosk.currentFragment is KSKioskCatalogFragment)
        // The carousel is waited for on its own after the categories have shown.
        activity.awaitScreen("the catalogue's carousel") { views<KSMarketingCarouselView>(it).isNotEmpty() }

        // Index 1 is the second category row; a click on its header opens that category's detail
        // screen.
        views<KSKioskCatalogCategoryView>(activity.window.decorView)[1].headerView.performClick()
        activity.awaitScreen("the category's titles") { activity.shownFragment is KSKioskCategoryDetailFragment && "Gardens Monthly" in texts(it) }
        // single() throws unless the detail screen shows exactly one title view with this name.
        views<KSKioskCatalogCategoryTitleView>(activity.window.decorView).single { it.title?.name == "Gardens Monthly" }.performClick()
        activity.awaitScreen("the title from the category") { activity.shownFragment is KSTitlePagerFragment }
        // The first back press leaves the title pager for the category detail, and the second
        // returns to the kiosk, which checks the order of the back stack.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.awaitScreen("the category under the title") { activity.shownFragment is KSKioskCategoryDetailFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        activity.awaitScreen("the catalogue again") { activity.shownFragment is KSKioskFragment && views<KSKioskCatalogCategoryView>(it).isNotEmpty() }

        // On the catalogue, first() takes the earliest title view with this name in view-tree
        // order.
        views<KSKioskCatalogCategoryTitleView>(activity.window.decorView).first { it.title?.name == "Gardens Monthly" }.performClick()
        // The pager has to open on the title's latest issue, which is recognised by the front
        // issue's long date text.
        activity.awaitScreen("the title pager on the title's last issue") {
            activity.shownFragment is KSTitlePagerFragment && "Monday, April 1, 2024" in texts(it)
        }

        // the carousel: each slide shows its image (the first its background too), and a tap opens its screen: the offers,
        // a web page, an article
        val opens = listOf<Pair<Int, () -> Boolean>>(0 to { activity.shownFragment is KsOffersFragment },
            2 to { shadowOf(activity).nextStartedActivity?.dataString == "https://www.example.com/subscribe" },
            1 to { (activity.shownFragment as? ArticleFragment)?.let { articleHtml(it) }?.contains("The harbour master") == true })
        // Each pair is a slide index and a check for the screen its tap opens. Slide 2 opens a web
        // page through an external intent, read from the activity's queue of started intents.
        // Slide 1 opens an article whose HTML must contain a known phrase.
        for ((slide, opened) in opens) {
            // The previous slide's tap replaced the screen, so the kiosk is put back as the root
            // before each slide.
            activity.setDefaultModuleAsRootFragment()
            // carouselPage returns null until the carousel and its page are laid out, and null ==
            // n is false, so the wait continues. Slide 0 passes with two ImageViews holding
            // drawables (its image and background); every other slide passes with exactly one.
            activity.awaitScreen("slide $slide with its image") { root ->
                activity.carouselPage(root, slide)?.let { page -> views<ImageView>(page).count { it.drawable != null } } == (if (slide == 0) 2 else 1)
            }
            // The page is looked up again after the wait, which only returned once it had been
            // found; the tap goes to the page view itself.
            activity.carouselPage(activity.window.decorView, slide)!!.performClick()
            // opened() takes no view and reads the activity's state afresh on each poll.
            activity.awaitScreen("the screen of slide $slide") { opened() }
        }
    }

    /** The catalogue carousel's page of this slide, brought on screen. */
    private fun AppActivity.carouselPage(root: View, slide: Int): View? = views<KSMarketingCarouselView>(root).singleOrNull()?.let { carousel ->
        carousel.setCurrentItem(slide, false)
        (0 until carousel.childCount).map { carousel.getChildAt(it) }.firstOrNull { it.width > 0 && it.left == carousel.scrollX }
    }

    // The catalogue's floating button opens the title search, typing filters the list with no
    // search action, and a tap on a result opens that title.
    @Test
    fun catalogueSearchButtonFindsTitlesAsTypedAndOpensOne() {
        val activity = startFresh()
        // Waiting for both category rows makes sure the catalogue has loaded before the button is
        // pressed.
        activity.awaitScreen("the catalogue") { views<KSKioskCatalogCategoryView>(it).size == 2 }
        activity.findViewById<View>(R.id.floatingButton).performClick()
        // The fully qualified name tells the kiosk module's title search apart from the imported
        // KSSearchFragment used by the other search test.
        activity.awaitScreen("the title search") { activity.shownFragment is com.evdarix.mlks.module.kiosk.search.SearchFragment }
        val search = activity.shownFragment!!.requireView()
        // Only setText is called, with no editor action, so the results must come from the text
        // watcher as the user types.
        search.findViewById<EditText>(R.id.edit_text).setText("cour")
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        // The list must hold exactly one row, so a partial name has to match one title and no
        // others.
        activity.awaitScreen("the title found as typed") { texts(list) == listOf("Morning Courier") }
        // Child 0 is the first row view shown in the list.
        list.getChildAt(0).performClick()
        activity.awaitScreen("the title pager on its last issue") { activity.shownFragment is KSTitlePagerFragment && "Monday, April 15, 2024" in texts(it) }
    }

    /** The title page's front issue, once it shows this issue. */
    private fun AppActivity.frontIssue(date: String): KSFrontIssueView {
        // awaitScreen gives nothing back, so once a front issue with this date text exists the
        // view is searched for a second time and returned.
        awaitScreen("the front issue of $date") { root -> views<KSFrontIssueView>(root).any { it.issueTextView.text == date } }
        return views<KSFrontIssueView>(window.decorView).first { it.issueTextView.text == date }
    }

    /** The catalogue's title with this name, tapped. */
    private fun AppActivity.openTitle(name: String) {
        // The wait ends once any catalogue title view carries this name; the tap then goes to the
        // first of them in view-tree order.
        awaitScreen("the catalogue's $name") { root -> views<KSKioskCatalogCategoryTitleView>(root).any { it.title?.name == name } }
        views<KSKioskCatalogCategoryTitleView>(window.decorView).first { it.title?.name == name }.performClick()
    }

    // Checks the front issue, the short-dated older issues under it, the Buy label, the version
    // picker and the switch to the second version.
    @Test
    fun titleScreenListsTheVersionsIssuesNewestFirstAndPicksAnotherVersion() {
        val activity = startFresh()
        activity.openTitle("Morning Courier")
        val front = activity.frontIssue("Monday, April 15, 2024")
        // Only two older issues may be listed, in this order (newest first); the front issue is
        // not among these cells.
        activity.awaitScreen("the older issues under the front one") { root ->
            views<KSIssueView>(root).map { it.textView.text.toString() } == listOf("3/15/24", "3/14/24")
        }
        // neither free nor granted: for sale
        assertEquals("Buy", front.actionButton.text.toString())
        assertEquals("National edition", front.versionButton.text.toString())
        // The version button is visible, since the title has more than one version to pick from.
        assertEquals(View.VISIBLE, front.versionButton.visibility)

        // The click opens an AlertDialog whose list holds the versions; ShadowDialog hands back
        // the one shown last.
        front.versionButton.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // The adapter's items are read by position, so their order is part of what is checked.
        assertEquals(listOf("National edition", "City edition"), (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() })
        // Position 1 with id 1 picks the second version in the list.
        picker.listView.performItemClick(null, 1, 1)
        // After the switch, the front issue becomes the other version's latest issue.
        val city = activity.frontIssue("Friday, March 15, 2024")
        assertEquals("City edition", city.versionButton.text.toString())
        // The other version has a single issue, so the wait ends once the first version's
        // older-issue cells are gone.
        activity.awaitScreen("the city edition alone") { root -> views<KSIssueView>(root).isEmpty() }
    }

    /** Runs the main looper's tasks one at a time (the kiosk core posts its steps there) until the condition holds. */
    private fun stepUntil(what: String, timeoutMillis: Long = 60_000, condition: () -> Boolean) {
        // The main looper's shadow is used directly here, which gives finer control over which
        // tasks run than idle().
        val looper = shadowOf(Looper.getMainLooper())
        // The deadline is real wall-clock time, while the looper's own clock moves only when
        // idleFor is called.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            // check throws an IllegalStateException with this message once the deadline passes.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // When tasks are due, exactly one is run, so the condition is checked between tasks;
            // idle() could run a progress update and the bar's hiding in the same pass. When
            // nothing is scheduled (a zero task time), a 2 ms real sleep lets background threads
            // post work. Otherwise the fake clock is moved 10 ms towards the next delayed task.
            if (!looper.isIdle) looper.runOneTask() else if (looper.nextScheduledTaskTime.isZero) Thread.sleep(2) else looper.idleFor(Duration.ofMillis(10))
        }
    }

    /** The reader the program started last, built and shown. */
    private fun AppActivity.startedReader(): ActivityController<OneReaderActivity> {
        var started: Intent? = null
        // nextStartedActivity takes intents off the shadow's queue, so each poll consumes one. The
        // lambda keeps the last value read and stops on the first non-null intent.
        awaitUntil("the reader started", 60_000) { started = shadowOf(this).nextStartedActivity; started != null }
        // The first intent taken has to name the reader, so callers empty the queue before the tap
        // that starts it.
        assertEquals(OneReaderActivity::class.java.name, started!!.component!!.className)
        // setup() takes the reader built with the app's intent through create, start and resume,
        // so its views exist when the caller reads them.
        return Robolectric.buildActivity(OneReaderActivity::class.java, started).setup()
    }

    /** The stored issue with this mid, null before it is fetched. */
    private fun issue(mid: String): KCIssue? = Utils.getRealmInstance().where(KCIssue::class.java).equalTo("mid", mid).findFirst()

    // Both !! throw a NullPointerException instead of returning false when the issue or its
    // default release is not stored yet.
    private fun AppActivity.inLibrary(mid: String) = KCIssue.getDefaultRelease(kcContext, issue(mid)!!)!!.inLibrary

    /** The first page on screen, -1 while the reader sets its pages up. */
    private fun OneReaderActivity.firstPageShown(): Int {
        // The recycler is looked up by the reader library's own id, since it is not in this app's
        // R class.
        val pages = findViewById<RecyclerView>(co.belrovel.onereader.R.id.pages_recycler_view)
        // Positions start at 0, so page 1 is 0. findFirstVisibleItemPosition itself gives -1
        // (NO_POSITION) before any page is laid out, and a missing recycler or layout manager also
        // gives -1.
        return (pages?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
    }

    // A paid issue's cover asks for a purchase and downloads nothing; the free issue downloads
    // with visible progress, opens in the reader, and a second opening returns to the page the
    // reader saved.
    @Test
    fun downloadsAFreeIssueReadsItAndReopensItOnTheLastPageRead() {
        val activity = startFresh()
        // The server's list of downloads is shared with earlier tests, so it is emptied first; the
        // exact-list check further down then sees only this test's requests.
        server.core.downloads.clear() // another test's downloads
        activity.openTitle("Gardens Monthly")
        // the last issue is neither free nor granted: a tap asks to buy it, and nothing is downloaded
        val front = activity.frontIssue("Monday, April 1, 2024")
        assertEquals("Buy", front.actionButton.text.toString())
        // A tap on the cover of an issue that is neither free nor owned starts a purchase, which
        // here ends in the failure toast.
        front.coverView.performClick()
        awaitUntil("the purchase refused", 60_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.ks_core_popup_purchase_failure), ShadowToast.getTextOfLatestToast())
        // The refused purchase sent no download request to the server.
        assertTrue(server.core.downloads.isEmpty())
        // Empties the queue of started intents, so startedReader later reads the reader's intent
        // and not one queued earlier.
        while (shadowOf(activity).nextStartedActivity != null) continue

        // The free issue is one of the older-issue cells under the front issue.
        activity.awaitScreen("the free issue's cell") { root -> views<KSIssueView>(root).any { it.issue?.mid == "issue-gardens-84" } }
        val cell = views<KSIssueView>(activity.window.decorView).single { it.issue?.mid == "issue-gardens-84" }
        // The progress bar is taken before the tap, and this same view is then watched while the
        // download runs.
        val progress = cell.coverView.overlayView.progressBar
        cell.performClick()
        var progressSeen = 0
        stepUntil("the download's progress, then the issue installed") {
            // Only determinate progress is recorded, as its highest value. A run such as 0, 35,
            // 100 then GONE passes; if the bar hid without ever showing a value above 0, the wait
            // would go on until the deadline.
            if (progress.visibility == View.VISIBLE && !progress.isIndeterminate) progressSeen = maxOf(progressSeen, progress.progress)
            progressSeen > 0 && progress.visibility == View.GONE
        }
        assertTrue(activity.inLibrary("issue-gardens-84"))
        // Each recorded download is a string whose part after its first space is the issue mid;
        // the list must contain this single issue.
        assertEquals(listOf("issue-gardens-84"), server.core.downloads.map { it.substringAfter(' ') })

        // The issue is installed now, so the same tap opens the reader and starts no download.
        cell.performClick()
        val reader = activity.startedReader()
        awaitUntil("the reader on page 1", 60_000) { reader.get().firstPageShown() == 0 }
        // Scrolling to position 1 shows page 2.
        reader.get().findViewById<RecyclerView>(co.belrovel.onereader.R.id.pages_recycler_view).smoothScrollToPosition(1)
        val pages = activity.getSharedPreferences("prefs_reader_pages", Context.MODE_PRIVATE)
        // The reader saves pages 1-based, under the issue's mid: position 1 is stored as 2. The
        // default 0 stands for no saved page.
        awaitUntil("page 2 saved", 60_000) { pages.getInt("issue-gardens-84", 0) == 2 }
        // The first reader is torn down, so the next tap builds a new reader that has to read the
        // saved page back.
        reader.pause().stop().destroy()

        cell.performClick()
        val again = activity.startedReader()
        // The reopened reader has to start at position 1, the page saved above.
        awaitUntil("the reader on page 2", 60_000) { again.get().firstPageShown() == 1 }
        again.pause().stop().destroy()
    }

    // Covers the empty-query toast, title search as the user types, article search on the search
    // action, ordering of results, a result's download, the title and date filters, the no-results
    // text and the filter screen's list.
    @Test
    fun searchFindsTitlesByNameAndArticlesByTextWithFiltersAndSaysWhenThereIsNothing() {
        val activity = startFresh()
        activity.awaitScreen("the catalogue") { views<KSKioskCatalogCategoryView>(it).size == 2 }
        // The toolbar's last image button is taken to be the search button, so it depends on the
        // order of the toolbar's buttons.
        views<AppCompatImageButton>(activity.findViewById<Toolbar>(R.id.toolbar)).last().performClick()
        activity.awaitScreen("the search screen") { activity.shownFragment is KSSearchFragment }
        val search = views<SearchEditText>(activity.window.decorView).single()
        val field = search.findViewById<EditText>(R.id.editTextSearch)
        // The empty query is refused at once with a toast, which is checked without waiting.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(activity.getString(R.string.search_err_text_empty), ShadowToast.getTextOfLatestToast())

        // Titles are matched as the user types, with no search action.
        search.setText("gard")
        activity.awaitScreen("the title found as typed") { root -> views<SearchTitlesView>(root).single().adapter.titles.map { it.name } == listOf("Gardens Monthly") }

        // The search pager's page 1 is the articles page.
        views<ViewPager>(activity.window.decorView).single { it.adapter is SearchPagerAdapter }.currentItem = 1
        val articles = views<SearchArticlesView>(activity.window.decorView).single()
        // found() reads the adapter's results afresh on each call, keeping their order.
        fun found() = articles.adapter.results.map { it.mid }
        search.setText("spring")
        // Articles are only searched when the search action fires, unlike titles.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        activity.awaitScreen("the articles found, newest first") {
            // Results from both titles are merged into one list, newest first.
            found() == listOf("article-courier-1231-a1", "article-gardens-85-a1", "article-gardens-84-a1", "article-gardens-84-a3")
        }
        activity.awaitScreen("the first article's row") { "Harbour works begin" in texts(articles) }
        // a result downloads its issue, fetched once found (this one is free)
        awaitUntil("the result's issue, free") { issue("issue-gardens-84")?.let { KCIssue.getStatus(it) } == KCIssue.Status.OWNED }
        // Only direct children of the recycler are rows, so the click lands on a whole row and not
        // on a nested view holding the same text.
        views<View>(articles.recyclerView).first { it.parent === articles.recyclerView && "Tides rise again" in texts(it) }.performClick()
        // A tap on a free result downloads its issue into the library.
        awaitUntil("its issue in the library") { activity.inLibrary("issue-gardens-84") }

        // the filters, as the filter screen saves them: the gardens title only
        val manager = SearchManager.getInstance()
        // The stored filter items are changed in place by onEach and saved back: every title
        // filter is unchecked except the one whose titleMid is title-gardens, and items of other
        // types keep their state.
        manager.saveArticleFilters(manager.articlesFilters.onEach { item ->
            if (item.type == Item.ITEM_TYPE_TITLE_FILTER) item.isChecked = item.titleMid == "title-gardens"
        })
        // Saved filters only apply to a new search, so the search action is fired again.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        activity.awaitScreen("the gardens articles") { found() == listOf("article-gardens-85-a1", "article-gardens-84-a1", "article-gardens-84-a3") }
        // issues of 2024 are more than a week old
        manager.saveArticleFilters(manager.articlesFilters.onEach { item ->
            if (item.type == Item.ITEM_TYPE_DATE_FILTER) item.isChecked = item.dateFilter == DATE_FILTER.DATE_FILTER_LAST_WEEK
        })
        // With the last-week date filter checked, no article matches.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        activity.awaitScreen("no results") { articles.noResultText.isShown }
        // The no-results text is the resource formatted with the query.
        assertEquals(activity.getString(R.string.search_no_results, "spring"), articles.noResultText.text.toString())

        // the filter screen, from the articles page: the dates, then all titles and each title
        articles.findViewById<View>(R.id.floatingButton).performClick()
        // The filter screen lists its date options, then the title options, in exactly this order.
        activity.awaitScreen("the filters") { (activity.shownFragment as? ArticlesFiltersFragment)?.view?.let { texts(it) } ==
            listOf("Date", "Any time", "Last week", "Last month", "Last year", "Titles", "All titles", "Gardens Monthly", "Morning Courier") }
    }

    /** The cells a library page shows, brought on screen. */
    private fun AppActivity.libraryCells(page: Int): List<KSIssueView> {
        val pager = findViewById<ViewPager>(R.id.library_pager)
        // Selecting the page first makes the pager create and show its fragment.
        pager.currentItem = page
        // For a position it already holds, FragmentStatePagerAdapter.instantiateItem gives back
        // the existing fragment; the casts fail if the adapter or fragment is of another type.
        val shown = (pager.adapter as androidx.fragment.app.FragmentStatePagerAdapter).instantiateItem(pager, page) as KSLibraryPageFragment
        // Only cells on screen are kept; the list stays empty while the page fragment has no view.
        return shown.view?.let { view -> views<KSIssueView>(view).filter { it.isShown } }.orEmpty()
    }

    /** The issues a library page shows, by mid, once they are these. */
    private fun AppActivity.libraryShows(page: Int, vararg mids: String) =
        awaitScreen("library page $page with ${mids.toList()}") { libraryCells(page).map { it.issue?.mid } == mids.toList() }

    /** Taps the cell of this issue on the shown screen, once it is there. */
    private fun AppActivity.tapIssue(mid: String, long: Boolean = false) {
        // Only a shown cell counts, because an off-screen library page can hold a cell for the
        // same issue.
        awaitScreen("the cell of $mid") { root -> views<KSIssueView>(root).any { it.issue?.mid == mid && it.isShown } }
        val cell = views<KSIssueView>(window.decorView).first { it.issue?.mid == mid && it.isShown }
        // In the library a cell sits inside a KSSelectableItemView, which takes the clicks and
        // long presses; elsewhere the cell gets them itself.
        val target = cell.parent as? KSSelectableItemView<*> ?: cell
        // A long press starts a selection, and a plain tap opens or downloads the issue.
        if (long) target.performLongClick() else target.performClick()
    }

    // A signed-in member downloads one of her issues and a free one; the library then lists them
    // on two pages, filters by title, deletes a selection, reads an issue and downloads a deleted
    // purchase again.
    @Test
    fun libraryListsEditionsAndPurchasesFiltersByTitleDeletesTheSelectionAndReads() {
        val activity = startFresh()
        openAccount(activity)
        signIn(activity, "claire@example.org", "north-wind-42")
        // Signing in only sends the form, so the wait lasts until the stored main member changes.
        awaitUntil("claire signed in") { mainMember()?.mid == "member-claire" }
        // The app is brought back to its root screen after the login screen.
        activity.setDefaultModuleAsRootFragment()
        // claire's March issue of the courier and the free gardens issue, downloaded from their titles
        activity.openTitle("Morning Courier")
        // The tap has to wait until the issue shows her right, otherwise it would ask for a
        // purchase and not download.
        awaitUntil("her right on the issue") { issue("issue-courier-1202")?.hasRight == true }
        activity.tapIssue("issue-courier-1202")
        // The tap only starts the download, so the wait ends once the server has received the
        // request.
        awaitUntil("its download") { server.core.downloads.any { it.endsWith("issue-courier-1202") } }
        // Back leaves the title pager, so the next title is opened from the catalogue.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.openTitle("Gardens Monthly")
        activity.tapIssue("issue-gardens-84")
        // The longer timeout covers two downloads running.
        awaitUntil("both downloaded", 120_000) { activity.inLibrary("issue-courier-1202") && activity.inLibrary("issue-gardens-84") }

        // Item 1 of the bottom menu is the library; invoke() runs the item's action as a tap
        // would.
        val bottom = activity.findViewById<BottomNavigationView>(R.id.home_bottom_navigation_menu).menu
        (bottom.getItem(1) as MenuItemImpl).invoke()
        activity.awaitScreen("the library") { activity.shownFragment is KSLibraryFragment }
        // Page 0 lists both downloaded issues, and page 1 her purchases; page 0 is checked again
        // after page 1 to show that the pager returns to it.
        activity.libraryShows(0, "issue-courier-1202", "issue-gardens-84")
        // The cells' date labels follow the same order as the issues on page 0.
        assertEquals(listOf("3/15/24", "3/1/24"), activity.libraryCells(0).map { it.textView.text.toString() })
        activity.libraryShows(1, "issue-courier-1202", "issue-courier-1201")
        activity.libraryShows(0, "issue-courier-1202", "issue-gardens-84")

        // the title filter: all titles, then each title of the editions
        val filter = views<Spinner>(activity.window.decorView).single { it.id == R.id.fragment_library_page_filter_button && it.isShown }
        // Spinner position 0 is the all-titles entry, so the titles start at 1.
        assertEquals(listOf("Morning Courier", "Gardens Monthly"), (1 until filter.adapter.count).map { filter.adapter.getItem(it).toString() })
        // Position 2 is the second title, which leaves only the free issue.
        filter.setSelection(2)
        activity.libraryShows(0, "issue-gardens-84")
        // Position 0 shows every title again.
        filter.setSelection(0)
        activity.libraryShows(0, "issue-courier-1202", "issue-gardens-84")

        // a long press starts the selection; its action mode deletes the issues picked
        activity.tapIssue("issue-courier-1202", long = true)
        // The library's pages are child fragments, and of these only the page on screen is
        // resumed.
        val page = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<KSLibraryPageFragment>().single { it.isResumed }
        // The private actionMode field is read through reflection. The cast throws if the field is
        // still null, that is, if the long press started no selection.
        val mode = KSLibraryPageFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(page) as ActionMode
        // The delete item's title carries the number of selected issues.
        assertEquals("Delete (1)", mode.menu.getItem(0).title.toString())
        (mode.menu.getItem(0) as MenuItemImpl).invoke()
        // Deleting removes the issue's content, so its default release leaves the library.
        awaitUntil("the courier issue deleted") { !activity.inLibrary("issue-courier-1202") }
        activity.libraryShows(0, "issue-gardens-84")

        // with the selection closed, a tap reads
        mode.finish()
        // Empties the queue of started intents again, so the reader's intent is the first one
        // read.
        while (shadowOf(activity).nextStartedActivity != null) continue
        activity.tapIssue("issue-gardens-84")
        // The reader only has to start; it is torn down at once.
        activity.startedReader().pause().stop().destroy()

        // the deleted issue is still hers: a tap among her purchases downloads it again, its cell showing the download
        // while the server holds the content back
        val held = server.holdReleases()
        // The server keeps issue content back until held.countDown(), so the download stays in
        // progress long enough to be seen. The deleted issue is still listed on the purchases
        // page.
        activity.libraryShows(1, "issue-courier-1202", "issue-courier-1201")
        // The deleted issue is the first cell on the purchases page.
        val cell = activity.libraryCells(1).first()
        cell.performClick()
        // While the content is held back, the cell shows the downloading status text and a visible
        // progress bar.
        activity.awaitScreen("the download on its cell") {
            cell.textView.text == activity.getString(R.string.ks_core_issue_status_downloading) && cell.coverView.overlayView.progressBar.isShown
        }
        // Content is released, so the held download can finish.
        held.countDown()
        awaitUntil("downloaded again") { activity.inLibrary("issue-courier-1202") }
    }
}
