package co.belrovel.onereader.feature

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belrovel.onereader.R
import co.belrovel.onereader.feature.reader.view.PagesView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OneReaderActivityTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun opensTheIssue() {
        val issue = SampleIssue(tmp.root)
        val activity = issue.open().get()
        val pages = activity.findViewById<RecyclerView>(R.id.pages_recycler_view)
        waitUntil { pages.adapter?.itemCount == 2 }
        val toolbar = activity.findViewById<View>(R.id.or_toolbar)
        println("title=" + toolbar.findViewById<TextView>(R.id.title).text + " sub=" + toolbar.findViewById<TextView>(R.id.subtitle).text)
        val page = pages.getChildAt(0).findViewById<PagesView>(R.id.page_image)
        waitUntil { page.pageModels?.isNotEmpty() == true }
        println("pages=" + page.pageModels!!.map { it.pageNumber to it.bitmap?.getPixel(100, 100)?.let { Integer.toHexString(it) } })
        assertEquals(listOf(1), issue.listener.pagesRead)
    }
}
