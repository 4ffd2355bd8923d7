/*
 * Robolectric tests of the article reader opened from a sample issue. They cover moving between
 * web articles, the limits of the personalize panel and how its settings persist, and
 * text-to-speech playback. Web views and the speech engine run on shadows, and startEngine
 * completes the initialisation of the latest TextToSpeech with a chosen status. The helpers wait
 * until a single web page is laid out, then read the file name it last loaded.
 */
package app.personalize

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import co.belrovel.onereader.R
import co.belrovel.onereader.data.SharedPrefKeys
import co.belrovel.onereader.data.article.TextToPlayState.COMPLETED
import co.belrovel.onereader.data.article.TextToPlayState.LOADING
import co.belrovel.onereader.data.article.TextToPlayState.STARTED
import co.belrovel.onereader.data.article.TextToPlayState.STOPPED
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.feature.SampleIssue
import co.belrovel.onereader.feature.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.tts.ShadowSpeechEngine
import stubs.web.ShadowSizedWebView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSizedWebView::class, ShadowSpeechEngine::class])
class ArticlesTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun swipesBetweenWebArticlesAndScrollingHidesTheBars() {
        val issue = SampleIssue(tmp.root)
        val activity = issue.openArticles(1).get()
        assertEquals("a2.html", loadedPage(activity))
        val title = activity.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.title)
        assertEquals("Night ferries", title.text)

        val page = activity.findViewById<RecyclerView>(R.id.articles_recycler).getChildAt(0)
        val appBar = activity.findViewById<View>(R.id.toolbar)
        val buttons = activity.findViewById<View>(R.id.personalize_bottom_buttons)
        // Scrolling down moves the toolbar up (negative translation) and the bottom buttons down;
        // scrolling back to the top returns both to zero.
        page.scrollTo(0, 300)
        waitUntil { appBar.translationY < 0 && buttons.translationY > 0 }
        page.scrollTo(0, 0)
        waitUntil { appBar.translationY == 0f && buttons.translationY == 0f }

        swipeLeft(activity.findViewById(R.id.articles_recycler))
        assertEquals("a3.html", loadedPage(activity))
        // Only the swipe counts as an article change: the list holds a3 alone, not the article
        // that was opened first.
        assertEquals(listOf("a3"), issue.listener.articleChanges)
        assertEquals("Market prices", title.text)
    }

    @Test
    fun personalizeStaysWithinItsLimitsAndComesBackOnTheNextOpening() {
        val issue = SampleIssue(tmp.root)
        val first = issue.openArticles(0)
        val activity = first.get()
        loadedPage(activity)
        activity.findViewById<View>(R.id.personalize_constraint).performClick()
        val plus = activity.findViewById<View>(R.id.plus_image)
        val minus = activity.findViewById<View>(R.id.minus_image)
        // Five presses reach the lower text-size limit, which disables minus, and ten plus presses
        // reach the upper limit. Three steps down from the top then land on a text zoom of 120.
        repeat(5) { minus.performClick() }
        assertFalse(minus.isEnabled)
        repeat(10) { plus.performClick() }
        assertFalse(plus.isEnabled)
        assertTrue(minus.isEnabled)
        repeat(3) { minus.performClick() }
        assertEquals(120, webView(activity).settings.textZoom)
        val wider = activity.findViewById<View>(R.id.increase_line_spacing_image)
        val narrower = activity.findViewById<View>(R.id.decrease_line_spacing_image)
        // Line spacing follows the same pattern: top limit, bottom limit, then three steps up,
        // which is stored as 1.3.
        repeat(5) { wider.performClick() }
        assertFalse(wider.isEnabled)
        repeat(10) { narrower.performClick() }
        assertFalse(narrower.isEnabled)
        repeat(3) { wider.performClick() }
        activity.findViewById<View>(R.id.dark_mode_image).performClick()
        assertEquals(listOf(false, false, true), modeImages(activity).map { it.isHovered })
        // A seekbar progress of 51 is expected to give a window brightness of 0.2.
        activity.findViewById<SeekBar>(R.id.brightness_seekbar).progress = 51
        assertEquals(0.2f, activity.window.attributes.screenBrightness, 0.001f)
        first.pause().stop().destroy()

        val prefs = activity.getSharedPreferences(SharedPrefKeys.SHARED_PREFERENCES_NAME.key, Context.MODE_PRIVATE)
        assertEquals(1.3f, prefs.getFloat(SharedPrefKeys.LINE_SPACING_CONFIG.key, 0f), 0.001f)
        // This second opening turns off the auto display mode, so the auto mode image is gone from
        // the panel, while the stored text zoom and dark mode still apply.
        val again = issue.openArticles(0, ReaderSettings(showReaderTutorials = false, shouldEnableAutoDisplayMode = false)).get()
        loadedPage(again)
        assertEquals(120, webView(again).settings.textZoom)
        assertEquals(listOf(false, false, true), modeImages(again).map { it.isHovered })
        again.findViewById<View>(R.id.personalize_constraint).performClick()
        assertEquals(View.GONE, again.findViewById<View>(R.id.auto_mode_image).visibility)
    }

    @Test
    fun listenSpeaksTheArticleInChunksAndStopsOnPause() {
        val issue = SampleIssue(tmp.root)
        val controller = issue.openArticles(0, ReaderSettings(showReaderTutorials = false, textToSpeechEnabled = true))
        val activity = controller.get()
        loadedPage(activity)
        val listen = activity.findViewById<View>(R.id.listen_constraint)
        val icon = activity.findViewById<ImageView>(R.id.listen_icon)

        // The first click creates a speech engine and reports LOADING with the progress bar shown;
        // nothing is spoken until the engine finishes initialising below.
        listen.performClick()
        assertEquals(listOf(LOADING), issue.listener.speechStates)
        assertTrue(activity.findViewById<View>(R.id.listen_progress_bar).isShown)
        var engine = startEngine(TextToSpeech.SUCCESS)
        val text = "Tides rise again. ".repeat(600)
        // The article text is a sentence of 18 characters repeated 600 times, so 10800 characters
        // in all. Cut into pieces of at most 4000, that gives 4000, 4000 and 2800.
        assertEquals(listOf(text.take(4000), text.drop(4000).take(4000), text.drop(8000)), engine.texts)
        engine.playNext()
        // While speech plays, the listen icon becomes the mute drawable. After the last of the
        // three pieces, the state turns to COMPLETED and the icon goes back.
        assertEquals(R.drawable.ic_or_mute, shadowOf(icon.drawable).createdFromResId)
        engine.playNext()
        engine.playNext()
        assertEquals(listOf(LOADING, STARTED, COMPLETED), issue.listener.speechStates)
        assertEquals(R.drawable.ic_or_listen, shadowOf(icon.drawable).createdFromResId)

        listen.performClick()
        engine = startEngine(TextToSpeech.SUCCESS)
        engine.playNext()
        // Pausing the activity stops speech partway: STOPPED is reported, the engine's queue is
        // emptied and the engine is shut down.
        controller.pause()
        assertEquals(listOf(LOADING, STARTED, COMPLETED, LOADING, STARTED, STOPPED), issue.listener.speechStates)
        assertTrue(engine.queue.isEmpty() && engine.isShutdown)

        // An engine that fails to start speaks nothing.
        controller.resume()
        listen.performClick()
        engine = startEngine(TextToSpeech.ERROR)
        assertTrue(engine.texts.isEmpty())
        assertEquals(listOf(LOADING, STOPPED), issue.listener.speechStates.takeLast(2))
        assertTrue(icon.isShown)
    }

    /**
     * The engine taken is the most recently created TextToSpeech, which is the one made by the
     * last listen click.
     */
    private fun startEngine(status: Int): ShadowSpeechEngine =
        Shadow.extract<ShadowSpeechEngine>(ShadowTextToSpeech.getLastTextToSpeechInstance()).also {
            it.onInitListener.onInit(status)
        }

    private fun webView(activity: AppCompatActivity): WebView {
        val pages = activity.findViewById<RecyclerView>(R.id.articles_recycler)
        // Waits until the recycler holds exactly one laid-out page before treating it as the web
        // view.
        waitUntil { pages.childCount == 1 }
        return pages.getChildAt(0) as WebView
    }

    /** The file name of the page the article view shows. */
    private fun loadedPage(activity: AppCompatActivity): String? =
        shadowOf(webView(activity)).lastLoadedUrl?.substringAfterLast('/')

    private fun modeImages(activity: AppCompatActivity) =
        listOf(R.id.auto_mode_image, R.id.light_mode_image, R.id.dark_mode_image).map { activity.findViewById<View>(it) }

    /** Drags a finger from right to left across the view, then lets it settle. */
    private fun swipeLeft(view: View) {
        val time = SystemClock.uptimeMillis()
        val y = view.height / 2f
        // The finger goes down at 90% of the width and moves 10% left every 10 ms for eight steps,
        // ending at 10%. The looper advances between moves so the list sees a real velocity, and
        // the final two-second idle lets it settle on the next article.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.width * 0.9f, y, 0))
        for (step in 1..8) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, view.width * (0.9f - step * 0.1f), y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, view.width * 0.1f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }
}
