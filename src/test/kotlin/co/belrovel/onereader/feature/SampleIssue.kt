package co.belrovel.onereader.feature

import android.content.Intent
import android.os.Looper
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.session.ReaderListener
import co.belrovel.onereader.data.session.ReaderSettings
import com.evdarix.reader.XmlPdfReaderDataSource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * Opens the sample issue (a copy in a temporary folder, since the reader unzips beside its files)
 * the way the kiosk does: XmlPdfReaderDataSource, then OneReaderActivity.newIntent.
 */
class SampleIssue(folder: File) {
    val release: File = File(folder, "sample-issue").also { copy ->
        File(javaClass.getResource("/sample-issue/manifest.json")!!.toURI()).parentFile.copyRecursively(copy)
    }
    val listener = RecordingListener()

    fun open(settings: ReaderSettings = ReaderSettings(showReaderTutorials = false)): ActivityController<OneReaderActivity> {
        val context = RuntimeEnvironment.getApplication()
        val dataSource = XmlPdfReaderDataSource(settings).apply { init(context, release.path) }
        val intent: Intent = OneReaderActivity.newIntent(context, settings, dataSource, listener, null, null)
        return Robolectric.buildActivity(OneReaderActivity::class.java, intent).setup()
    }

    class RecordingListener : ReaderListener {
        val pagesRead = mutableListOf<Int>()
        val enrichments = mutableListOf<Box>()
        var closed = false

        override fun onIssuePageRead(pageNumber: Int, isCalledFromArticles: Boolean) {
            pagesRead += pageNumber
        }

        override fun onEnrichmentClicked(box: Box) {
            enrichments += box
        }

        override fun onCloseButtonClickListener() {
            closed = true
        }
    }
}

/**
 * Runs the main looper until the condition holds: the reader loads pages and tiles on background
 * threads and hands the results back through it.
 */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
