package co.belrovel.onereader.feature

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.article.TextToPlayState
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.session.ReaderListener
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.repository.BaseListener
import co.belrovel.onereader.repository.ProductRepository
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

    init {
        // A phone always has a brightness setting; the article view starts its slider from it.
        Settings.System.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
    }

    /** Rewrites the issue's material.xml. */
    fun editMaterial(change: (String) -> String) = File(release, "product/material.xml").run { writeText(change(readText())) }

    /** Opens the reader; repository may wrap the data source (a failing one, say). */
    fun open(
        settings: ReaderSettings = ReaderSettings(showReaderTutorials = false),
        repository: (XmlPdfReaderDataSource) -> ProductRepository = { it },
    ): ActivityController<OneReaderActivity> {
        val context = RuntimeEnvironment.getApplication()
        val dataSource = XmlPdfReaderDataSource(settings).apply { init(context, release.path) }
        val intent: Intent = OneReaderActivity.newIntent(context, settings, repository(dataSource), listener, null, null)
        return Robolectric.buildActivity(OneReaderActivity::class.java, intent).setup()
    }

    /** Opens the articles straight away, as OneReaderArticlesActivity.newIntent does. */
    fun openArticles(position: Int, settings: ReaderSettings = ReaderSettings(showReaderTutorials = false)): ActivityController<OneReaderArticlesActivity> {
        val context = RuntimeEnvironment.getApplication()
        val dataSource = XmlPdfReaderDataSource(settings).apply { init(context, release.path) }
        val intent = OneReaderArticlesActivity.newIntent(context, settings, dataSource, listener, position)
        return Robolectric.buildActivity(OneReaderArticlesActivity::class.java, intent).setup()
    }

    class RecordingListener : ReaderListener {
        val pagesRead = mutableListOf<Int>()
        val enrichments = mutableListOf<Box>()
        var closed = false
        val bookmarked = mutableSetOf<String?>()
        val bookmarkClicks = mutableListOf<Pair<String?, Boolean>>()
        val shared = mutableListOf<String?>()
        val articleChanges = mutableListOf<String?>()
        val speechStates = mutableListOf<TextToPlayState>()
        var summariesOpened = 0
        var tutorialsOpened = 0
        var tutorialsAllowed = true

        /** The article's title, repeated past the speech engine's input limit. */
        override fun getTextToPlay(article: IArticle) = (article.title + ". ").repeat(600)

        override fun onArticleChange(article: IArticle) {
            articleChanges += article.id
        }

        /** Keeps the bookmarks and answers the article's new state. */
        override fun onArticleBookMarkClicked(article: IArticle, isFromArticleView: Boolean, bookmarkListener: BaseListener<Boolean>) {
            bookmarkClicks += article.id to isFromArticleView
            if (!bookmarked.remove(article.id)) bookmarked += article.id
            bookmarkListener.onSuccessListener(article.id in bookmarked)
        }

        override fun onShareClicked(article: IArticle) {
            shared += article.id
        }

        override fun onTextToPlayStateChanged(article: IArticle, state: TextToPlayState) {
            speechStates += state
        }

        override fun onSummaryOpened(isOpenedFromArticles: Boolean) {
            summariesOpened++
        }

        override fun onTutorialOpened() {
            tutorialsOpened++
        }

        override fun canOpenTutorials() = tutorialsAllowed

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
fun waitUntil(timeoutMillis: Long = 120_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/**
 * Taps (or, with holdMillis, long-presses) a page strip at a point given in fractions of its
 * image, the way a finger does: down, then up once the gesture's timeouts have passed; whileHeld
 * runs before the finger lifts.
 */
fun tapImage(view: android.widget.ImageView, fractionX: Float, fractionY: Float, holdMillis: Long = 0, whileHeld: () -> Unit = {}) {
    val image = view.drawable
    val scale = minOf(view.width.toFloat() / image.intrinsicWidth, view.height.toFloat() / image.intrinsicHeight)
    val x = (view.width - image.intrinsicWidth * scale) / 2 + fractionX * image.intrinsicWidth * scale
    val y = (view.height - image.intrinsicHeight * scale) / 2 + fractionY * image.intrinsicHeight * scale
    val time = android.os.SystemClock.uptimeMillis()
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMillis))
    whileHeld()
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + holdMillis, android.view.MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout() + 50L))
}
