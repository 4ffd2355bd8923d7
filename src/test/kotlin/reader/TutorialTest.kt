/*
 * Opens a sample issue in the reader and checks that the tutorial is shown once, with its five
 * cards, and is not shown when the listener forbids it. Each opening waits for the two pages,
 * since that is when the reader decides on the tutorial. The tutorial is found through a fragment
 * tag, and the listener of the issue counts how often it was opened. The xhdpi qualifier fixes the
 * display density that the image width checked at the end depends on.
 */
package reader

import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import co.belrovel.onereader.R
import co.belrovel.onereader.data.SharedPrefKeys
import co.belrovel.onereader.data.article.ArticleImageType
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.feature.SampleIssue
import co.belrovel.onereader.feature.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class TutorialTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun tutorialShowsOnceAndOnlyWhereAllowed() {
        val issue = SampleIssue(tmp.root)
        val activity = openReader(issue)
        waitUntil { tutorial(activity) != null }
        val cards = tutorial(activity)!!.findViewById<RecyclerView>(R.id.tutorial_recycler)
        // Five cards, the first one being the welcome card.
        assertEquals(5, cards.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.or_tutorial_welcome_title), cards.getChildAt(0).findViewById<TextView>(R.id.tutorial_title).text)
        assertEquals(1, issue.listener.tutorialsOpened)
        tutorial(activity)!!.findViewById<TextView>(R.id.skip_button).performClick()
        // The tutorial is gone only after the skip click is handled, so the test waits for that.
        waitUntil { tutorial(activity) == null }

        // The second opening shows nothing, since the tutorial was already shown once.
        assertNull(tutorial(openReader(issue)))
        // Clearing the reader's saved preferences makes the next null depend only on
        // tutorialsAllowed being false.
        activity.getSharedPreferences(SharedPrefKeys.SHARED_PREFERENCES_NAME.key, Context.MODE_PRIVATE).edit().clear().commit()
        issue.listener.tutorialsAllowed = false
        assertNull(tutorial(openReader(issue)))
        // The count stays 1: neither of the later openings opened the tutorial.
        assertEquals(1, issue.listener.tutorialsOpened)
        // Every opening sizes the summary images for the display once, not again on top.
        assertEquals(220, ArticleImageType.SUMMARY_SMALL.width)
    }

    /** Opens the issue and waits until its pages are shown, when the reader decides on the tutorial. */
    private fun openReader(issue: SampleIssue): AppCompatActivity {
        val activity = issue.open(ReaderSettings(showReaderTutorials = true)).get()
        val pages = activity.findViewById<RecyclerView>(R.id.pages_recycler_view)
        waitUntil { pages.adapter?.itemCount == 2 }
        return activity
    }

    /**
     * Gives null while no fragment with this tag is attached or it has no view yet.
     */
    private fun tutorial(activity: AppCompatActivity) =
        activity.supportFragmentManager.findFragmentByTag(ReaderFragment::class.java.name)?.view
}
