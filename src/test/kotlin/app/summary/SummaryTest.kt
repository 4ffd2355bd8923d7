/*
 * Robolectric tests of the summary screen opened from the reader's toolbar: rubric filtering, rows
 * that open their article, and bookmark and share actions reported to the sample issue's listener.
 * openSummary waits for the reader to load both pages, taps the summary button and waits for
 * article rows. summaryView and articleView find the two fragments by their class-name tags and
 * return null while they are absent. bookmarkMessageShown searches the whole window for the
 * bookmark-added text.
 */
package app.summary

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.personalize.ArticleFragment2
import app.ui.article.ArticleAdapter
import app.ui.article.model.ArticleItem
import co.belrovel.onereader.R
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.feature.SampleIssue
import co.belrovel.onereader.feature.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.web.ShadowSizedWebView
import java.time.Duration

/**
 * The tests read rows up to child index 2, so all three rows must be laid out at once on this
 * 1000dp-high screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp", shadows = [ShadowSizedWebView::class])
class SummaryTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun rubricsFilterTheRowsARowOpensItsArticleAndBackLeaves() {
        val issue = SampleIssue(tmp.root)
        val activity = issue.open().get()

        var summary = openSummary(activity)
        val rubrics = summary.findViewById<RecyclerView>(R.id.rubrics_recycler)
        // The rubric list starts with All, selected by default, followed by the issue's two
        // rubrics.
        assertEquals(listOf("All", "HARBOUR", "ECONOMY"), texts(rubrics))
        assertTrue(rubrics.getChildAt(0).isSelected)
        val rows = summary.findViewById<RecyclerView>(R.id.articles_recycler)
        val items = (rows.adapter as ArticleAdapter).currentList.map { it as ArticleItem }
        assertEquals(listOf("Tides rise again", "Night ferries", "Market prices"), items.map { it.title })
        // Only the first row uses the big-image layout; the others are plain articles.
        assertEquals(
            listOf(ArticleAdapter.ArticleType.ARTICLE_BIG_IMAGE, ArticleAdapter.ArticleType.ARTICLE, ArticleAdapter.ArticleType.ARTICLE),
            items.map { it.type },
        )
        assertEquals("4 min read", rows.getChildAt(0).findViewById<TextView>(R.id.reading_time_text).text)

        activity.onBackPressed()
        waitUntil { summaryView(activity) == null }

        summary = openSummary(activity)
        // Child 2 is the ECONOMY rubric. The list shrinks to its one article, whose row opens
        // a3.html in the article view and closes the summary.
        summary.findViewById<RecyclerView>(R.id.rubrics_recycler).getChildAt(2).performClick()
        val filtered = summary.findViewById<RecyclerView>(R.id.articles_recycler)
        waitUntil { filtered.childCount == 1 }
        assertEquals("Market prices", filtered.getChildAt(0).findViewById<TextView>(R.id.article_title).text)
        filtered.getChildAt(0).performClick()
        waitUntil { summaryView(activity) == null && articleView(activity) != null }
        val page = articleView(activity)!!.findViewById<RecyclerView>(R.id.articles_recycler)
        waitUntil { page.childCount == 1 && shadowOf(page.getChildAt(0) as android.webkit.WebView).lastLoadedUrl?.endsWith("a3.html") == true }
        // The count is two because the summary was opened twice in this test.
        assertEquals(2, issue.listener.summariesOpened)
    }

    @Test
    fun bookmarkAndShareReachTheListenerAndShowTheirResult() {
        val issue = SampleIssue(tmp.root)
        val activity = issue.open(ReaderSettings(showReaderTutorials = false, bookmarkEnabled = true, shareEnabled = true)).get()
        val summary = openSummary(activity)
        summary.findViewById<RecyclerView>(R.id.articles_recycler).getChildAt(2).performClick()
        waitUntil { articleView(activity) != null }
        val article = articleView(activity)!!

        article.findViewById<View>(R.id.share_constraint).performClick()
        article.findViewById<View>(R.id.bookmark_constraint).performClick()
        waitUntil { bookmarkMessageShown(activity) }
        assertEquals(listOf("a3"), issue.listener.shared)
        assertEquals(listOf("a3" to true), issue.listener.bookmarkClicks)
        assertTrue(article.findViewById<View>(R.id.bookmark_icon).isHovered)
        // Five seconds of idle time are enough for the bookmark message to disappear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(bookmarkMessageShown(activity))

        // The bookmark set in the article shows in the summary, where it can be taken off and set again.
        activity.onBackPressed()
        waitUntil { articleView(activity) == null }
        val rows = openSummary(activity).findViewById<RecyclerView>(R.id.articles_recycler)
        assertEquals(R.drawable.ic_or_bookmark_filled, bookmarkIcon(rows, 2))
        // Row 0 shows no bookmark icon, so the helper returns null for it.
        assertNull(bookmarkIcon(rows, 0))
        rows.getChildAt(2).findViewById<View>(R.id.bookmark_image).performClick()
        waitUntil { bookmarkIcon(rows, 2) == R.drawable.ic_or_bookmark_empty }
        // Taking the bookmark off shows no message; only setting it does.
        assertFalse(bookmarkMessageShown(activity))
        rows.getChildAt(2).findViewById<View>(R.id.bookmark_image).performClick()
        waitUntil { bookmarkIcon(rows, 2) == R.drawable.ic_or_bookmark_filled && bookmarkMessageShown(activity) }
        // The second value of each pair is true only for the click made in the article view. It is
        // false for both clicks made in the summary, whatever the new bookmark state.
        assertEquals(listOf("a3" to true, "a3" to false, "a3" to false), issue.listener.bookmarkClicks)
    }

    private fun openSummary(activity: FragmentActivity): View {
        val pages = activity.findViewById<RecyclerView>(R.id.pages_recycler_view)
        // Once loaded, the reader's page list holds the sample issue's two pages.
        waitUntil { pages.adapter?.itemCount == 2 }
        activity.findViewById<View>(R.id.or_toolbar).findViewById<View>(R.id.summary_button).performClick()
        waitUntil { summaryView(activity) != null }
        val rows = summaryView(activity)!!.findViewById<RecyclerView>(R.id.articles_recycler)
        // The entries are cast to ArticleItem in the tests, so the wait lasts until the adapter's
        // first entry is one.
        waitUntil { rows.childCount > 0 && (rows.adapter as ArticleAdapter).currentList.first() is ArticleItem }
        return summaryView(activity)!!
    }

    private fun summaryView(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag(SummaryFragment::class.java.name)?.view

    private fun articleView(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag(ArticleFragment2::class.java.name)?.view

    private fun texts(recycler: RecyclerView) = (0 until recycler.childCount).map { (recycler.getChildAt(it) as TextView).text.toString() }

    /** The drawable resource of a row's bookmark icon, null while the icon is hidden. */
    private fun bookmarkIcon(rows: RecyclerView, position: Int): Int? =
        rows.getChildAt(position).findViewById<ImageView>(R.id.bookmark_image)
            .takeIf { it.visibility == View.VISIBLE }?.let { shadowOf(it.drawable).createdFromResId }

    private fun bookmarkMessageShown(activity: FragmentActivity): Boolean {
        val message = activity.getString(R.string.or_bookmark_added)
        // A view holds the message only if it is shown, meaning it and every ancestor are visible.
        // It must also be either a TextView with exactly that text or a group with such a
        // descendant.
        fun View.holds(): Boolean = isShown && (this is TextView && text.toString() == message ||
            this is ViewGroup && (0 until childCount).any { getChildAt(it).holds() })
        return activity.window.decorView.holds()
    }
}
