/*
 * Robolectric tests of the reader activity on a sample issue. They cover opening, page turns,
 * landscape spreads, right-to-left navigation, zoom, taps on enrichment boxes, long press, and
 * load failures with and without retry. strip waits until a list position's PagesView has pages
 * and an image, and drawnColor renders it and samples a point of that image. Some tests edit the
 * sample's material.xml before opening, and the listener's recorded events check what the reader
 * reports.
 */
package co.belrovel.onereader.feature

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.personalize.ArticleFragment2
import co.belrovel.onereader.R
import co.belrovel.onereader.data.error.ReaderError
import co.belrovel.onereader.data.product.ArticleBox
import co.belrovel.onereader.data.product.Product
import co.belrovel.onereader.repository.ProductRepository
import co.belrovel.onereader.feature.image.SlideShowActivity
import co.belrovel.onereader.feature.reader.view.PagesView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import media.MediaFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Native graphics makes Canvas drawing real, which drawnColor and the colour checks need.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OneReaderActivityTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Lazy because the temporary folder exists only once the rule has run, which is after the test
     * class is built; reading tmp.root earlier throws.
     */
    private val issue by lazy { SampleIssue(tmp.root) }

    private fun OneReaderActivity.pages() = findViewById<RecyclerView>(R.id.pages_recycler_view)

    /** The page strip at a list position, once its pages are loaded. */
    private fun OneReaderActivity.strip(position: Int): PagesView {
        waitUntil { pages().findViewHolderForAdapterPosition(position) != null }
        val strip = pages().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<PagesView>(R.id.page_image)
        // A holder can exist before its pages load, so both the page models and the drawable must
        // be present before the strip is measured or drawn.
        waitUntil { strip.pageModels?.isNotEmpty() == true && strip.drawable != null }
        return strip
    }

    /** Draws the strip as the screen does and reads the colour at a point of its image. */
    private fun drawnColor(strip: PagesView, fractionX: Float, fractionY: Float): Int {
        val frame = Bitmap.createBitmap(strip.width, strip.height, Bitmap.Config.ARGB_8888)
        strip.draw(Canvas(frame))
        val image = strip.drawable
        // The image is placed fit-centre. For a 1000 by 1600 strip and a 600 by 800 image, the
        // scale is min(1.667, 2) = 1.667, so the image spans 1000 by 1333 and starts 133 pixels
        // down. Fractions (0.5, 0.44) then read pixel (500, 720).
        val scale = minOf(strip.width.toFloat() / image.intrinsicWidth, strip.height.toFloat() / image.intrinsicHeight)
        return frame.getPixel(
            ((strip.width - image.intrinsicWidth * scale) / 2 + fractionX * image.intrinsicWidth * scale).toInt(),
            ((strip.height - image.intrinsicHeight * scale) / 2 + fractionY * image.intrinsicHeight * scale).toInt(),
        )
    }

    @Test
    fun opensTheIssueOnItsFirstPage() {
        val activity = issue.open().get()
        val toolbar = activity.findViewById<View>(R.id.or_toolbar)
        assertEquals("Morning Courier", toolbar.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Friday, March 15, 2024", toolbar.findViewById<TextView>(R.id.subtitle).text.toString())
        // The progress maximum equals the issue's page count, two.
        assertEquals(2, toolbar.findViewById<ProgressBar>(R.id.reading_progress).max)
        val strip = activity.strip(0)
        assertEquals(1, strip.pageModels!!.single().pageNumber)
        // page 1 of the PDF is a pure blue rectangle on white (its low-definition image is another
        // blue): the tiles rendered from the PDF through the PdfRenderer shadow reach the screen.
        // The point sampled lies clear of the boxes' outlines, which blink over the page.
        waitUntil { drawnColor(strip, 0.5f, 0.44f) == 0xFF0000FF.toInt() }
        assertEquals(0xFFFFFFFF.toInt(), drawnColor(strip, 0.02f, 0.02f))
        // Opening reports only page 1 as read.
        assertEquals(listOf(1), issue.listener.pagesRead)
    }

    @Test
    fun turnsThePageAndJumpsFromTheFlatPlan() {
        val activity = issue.open().get()
        activity.strip(0)
        activity.pages().smoothScrollToPosition(1)
        // Page turns are awaited through the listener, which records each page read in order.
        waitUntil { issue.listener.pagesRead.lastOrNull() == 2 }
        assertEquals(2, activity.strip(1).pageModels!!.single().pageNumber)

        val flatPlan = activity.findViewById<RecyclerView>(R.id.flat_plan_recycler)
        waitUntil { flatPlan.findViewHolderForAdapterPosition(0) != null }
        flatPlan.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.page_image).performClick()
        waitUntil { issue.listener.pagesRead.lastOrNull() == 1 }
        // The flat plan's first entry brings the reader back to page 1, which is reported as a
        // third read.
        assertEquals(listOf(1, 2, 1), issue.listener.pagesRead)
    }

    /**
     * The added page takes its high- and low-definition sources from files the sample already has.
     */
    @Test
    @Config(qualifiers = "land")
    fun showsFacingPagesInLandscape() {
        // a third page makes a spread of pages 2 and 3 after page 1, which stands alone
        issue.editMaterial { it.replace("</data>", """<page id="3" width="600" height="800"><hdpage src="pdf/issue.pdf#2"/><ldpage src="ld/p2.png"/></page></data>""") }
        val activity = issue.open().get()
        assertEquals(listOf(1), activity.strip(0).pageModels!!.map { it.pageNumber })
        activity.pages().smoothScrollToPosition(1)
        waitUntil { issue.listener.pagesRead.lastOrNull() == 2 }
        assertEquals(listOf(2, 3), activity.strip(1).pageModels!!.map { it.pageNumber })
    }

    @Test
    fun aRightToLeftIssueStartsOnTheRightAndTurnsLeftward() {
        // The navigation element with direction reverse makes the issue read right to left.
        issue.editMaterial { it.replace("<data>", "<navigation direction=\"reverse\"/><data>") }
        val activity = issue.open().get()
        assertEquals(1, activity.strip(0).pageModels!!.single().pageNumber)
        // the next page lies to the left: a swipe to the right brings it
        activity.pages().smoothScrollBy(-activity.pages().width, 0)
        // Scrolling by minus the list width moved toward the left, where page 2 lies in this
        // direction.
        waitUntil { issue.listener.pagesRead.lastOrNull() == 2 }
        assertEquals(2, activity.strip(1).pageModels!!.single().pageNumber)
    }

    @Test
    fun zoomingInRendersTheTilesAtTheHigherLevel() {
        val activity = issue.open().get()
        val strip = activity.strip(0)
        waitUntil { drawnColor(strip, 0.5f, 0.44f) == 0xFF0000FF.toInt() }
        strip.animateZoom(2f, 0.5f, 0.5f, 300)
        // Idling for 400 ms outlasts the 300 ms zoom animation, so the zoom has reached 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(2f, strip.currentZoom)
        // only the tiles of the zoom's level are drawn: the PDF's blue shows again once those,
        // twice as large, are rendered (until then the low-definition image's blue shows)
        waitUntil { drawnColor(strip, 0.5f, 0.44f) == 0xFF0000FF.toInt() }
    }

    @Test
    fun tapOnThePageTogglesTheChromeAndThePillOpensTheSheet() {
        val activity = issue.open().get()
        val strip = activity.strip(0)
        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.flat_plan))
        val pill = activity.findViewById<TextView>(R.id.available_articles)
        // The sheet starts hidden, and the pill's count appears only once page 1's articles have
        // loaded.
        waitUntil { sheet.state == BottomSheetBehavior.STATE_HIDDEN }
        // page 1 holds two articles
        waitUntil { pill.text.toString() == "2 articles" }

        // A tap near the page's top-left corner toggles the chrome: the sheet goes to collapsed,
        // and a second tap hides it again.
        tapImage(strip, 0.1f, 0.05f)
        waitUntil { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        tapImage(strip, 0.1f, 0.05f)
        waitUntil { sheet.state == BottomSheetBehavior.STATE_HIDDEN }

        pill.performClick()
        waitUntil { sheet.state == BottomSheetBehavior.STATE_HALF_EXPANDED }
        val miniSummary = activity.findViewById<RecyclerView>(R.id.mini_summary_recycler)
        // Page 1's mini summary is expected to hold three entries.
        waitUntil { miniSummary.adapter!!.itemCount == 3 }
    }

    @Test
    fun linkBoxesSendTheirIntentsAndGoToTheirPage() {
        val activity = issue.open().get()
        val strip = activity.strip(0)
        val shadow = shadowOf(activity)

        tapImage(strip, 0.25f, 0.55f)
        // Started intents are taken in order, one per tap.
        val view = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.org/more", view.dataString)

        tapImage(strip, 0.5f, 0.8f)
        val mail = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertArrayEquals(arrayOf("desk@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Hello desk", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // The internal link starts no activity; instead it turns the reader to page 2. The
        // listener receives the three enrichments in tap order.
        tapImage(strip, 0.75f, 0.55f)
        waitUntil { issue.listener.pagesRead.lastOrNull() == 2 }
        assertEquals(listOf("LINK", "MAIL_LINK", "INTERNAL_LINK"), issue.listener.enrichments.map { it.type.name })
    }

    @Test
    fun mediaHtmlAndSlideshowBoxesOpenTheirScreens() {
        val reader = issue.open()
        val activity = reader.get()
        activity.strip(0)
        activity.pages().smoothScrollToPosition(1)
        waitUntil { issue.listener.pagesRead.lastOrNull() == 2 }
        val strip = activity.strip(1)
        val fragments = activity.supportFragmentManager

        tapImage(strip, 0.25f, 0.1f)
        val video = fragments.findFragmentById(R.id.oneReaderContainer) as MediaFragment
        // The shadow's URI string carries a file scheme; removing it leaves the path inside the
        // unpacked release.
        assertEquals("${issue.release.path}/product/media/clip.mp4", shadowOf(video.requireView().findViewById<android.widget.VideoView>(R.id.video_view)).videoURIString.removePrefix("file://"))
        // Back goes through the dispatcher as a user's press would, and the media screen leaves
        // the container.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { fragments.findFragmentById(R.id.oneReaderContainer) !is MediaFragment }

        tapImage(strip, 0.75f, 0.1f)
        val audio = fragments.findFragmentById(R.id.oneReaderContainer) as MediaFragment
        assertTrue(shadowOf(audio.requireView().findViewById<android.widget.VideoView>(R.id.video_view)).videoURIString.endsWith("media/sound.wav"))
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { fragments.findFragmentById(R.id.oneReaderContainer) !is MediaFragment }

        tapImage(strip, 0.5f, 0.8f)
        // An HTML box opens the reader2 ReaderFragment, which loads the unpacked index.html from
        // disk as a file URL.
        val html = fragments.findFragmentById(R.id.oneReaderContainer) as app.reader2.ReaderFragment
        val webView = html.requireView().findViewById<android.webkit.WebView>(R.id.web_view)
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("file://${issue.release.path}/product/media/anim/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(java.io.File(issue.release, "product/media/anim/index.html").isFile)
        activity.onBackPressedDispatcher.onBackPressed()
        // Idling lets the back press remove the HTML screen before the next tap.
        shadowOf(Looper.getMainLooper()).idle()

        tapImage(strip, 0.5f, 0.4f)
        // A slideshow box starts SlideShowActivity instead of using the container, and its title
        // travels in the titleKey extra.
        val slideshow = shadowOf(activity).nextStartedActivity
        assertEquals(SlideShowActivity::class.java.name, slideshow.component!!.className)
        assertEquals("Harbour at dawn", slideshow.getStringExtra("titleKey"))

        // the HTML page comes back after a rotation
        tapImage(strip, 0.5f, 0.8f)
        // recreate rebuilds the activity as a rotation would, and the restored fragment loads the
        // same page again.
        val rotated = reader.recreate().get().supportFragmentManager.findFragmentById(R.id.oneReaderContainer) as app.reader2.ReaderFragment
        val page = rotated.requireView().findViewById<android.webkit.WebView>(R.id.web_view)
        waitUntil { shadowOf(page).lastLoadedUrl != null }
        assertEquals("file://${issue.release.path}/product/media/anim/index.html", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun longPressOnAnArticleBoxOpensTheArticle() {
        val activity = issue.open().get()
        val strip = activity.strip(0)
        // the loading ripple runs as the page is drawn, while the finger stays down, then hands
        // the box on
        val frame = Canvas(Bitmap.createBitmap(strip.width, strip.height, Bitmap.Config.ARGB_8888))
        // The hold outlasts the long-press timeout by 100 ms, and the block runs while the finger
        // is still down.
        tapImage(strip, 0.5f, 0.2f, holdMillis = android.view.ViewConfiguration.getLongPressTimeout() + 100L) {
            waitUntil {
                // Each try draws the strip and idles for 10 ms, which advances the ripple until
                // the article screen takes over the container.
                strip.draw(frame)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                activity.supportFragmentManager.findFragmentById(R.id.oneReaderContainer) is ArticleFragment2
            }
        }
        // The long press reports exactly one enrichment: the article box for a1.
        assertEquals("a1", (issue.listener.enrichments.single() as ArticleBox).article.id)
        val article = activity.supportFragmentManager.findFragmentById(R.id.oneReaderContainer) as ArticleFragment2
        val pages = article.requireView().findViewById<RecyclerView>(R.id.articles_recycler)
        // The article view holds the issue's three articles.
        waitUntil { pages.adapter!!.itemCount == 3 }
        assertEquals("Morning Courier", article.requireView().findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun anIssueThatCannotLoadShowsTheFallbackAndClosesFromIt() {
        // a material without a title cannot make a product
        val material = java.io.File(issue.release, "product/material.xml")
        // Removing the title element makes loading the product fail.
        material.writeText(material.readText().replace("<title>Morning Courier</title>", ""))
        val controller = issue.open()
        val activity = controller.get()
        val fallback = activity.findViewById<View>(R.id.fallback_popin_view)
        waitUntil { fallback.visibility == View.VISIBLE }
        assertEquals("Something went wrong", activity.findViewById<TextView>(R.id.popin_title).text.toString())
        assertEquals("pdf title is null", activity.findViewById<TextView>(R.id.popin_message).text.toString())
        // the error can't be retried: only close is offered
        assertEquals(View.GONE, activity.findViewById<View>(R.id.popin_main_button).visibility)
        activity.findViewById<View>(R.id.popin_secondary_button).performClick()
        // The secondary button closes the reader: the activity finishes and, once destroyed, the
        // listener is told the reader closed.
        assertTrue(activity.isFinishing)
        controller.destroy()
        assertTrue(issue.listener.closed)
    }

    @Test
    fun aFailureThatCanBeRetriedOffersRetryAndRetryReloads() {
        // The first getProduct call fails with a retryable error. failures-- then leaves 0, so the
        // second call, made by retry, goes to the real source.
        var failures = 1
        val activity = issue.open { source ->
            object : ProductRepository by source {
                override fun getProduct(onSuccessListener: (product: Product) -> Unit, onErrorListener: (error: ReaderError) -> Unit) {
                    if (failures-- > 0) onErrorListener(ReaderError("No connection", null, canRetry = true))
                    else source.getProduct(onSuccessListener, onErrorListener)
                }
            }
        }.get()
        val fallback = activity.findViewById<View>(R.id.fallback_popin_view)
        waitUntil { fallback.visibility == View.VISIBLE }
        assertEquals("No connection", activity.findViewById<TextView>(R.id.popin_message).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.popin_secondary_button).visibility)
        // Both buttons show for a retryable error, and the main one retries.
        activity.findViewById<View>(R.id.popin_main_button).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertEquals(1, activity.strip(0).pageModels!!.single().pageNumber)
        // The fallback is hidden again once the first page has loaded.
        assertEquals(View.GONE, fallback.visibility)
        assertTrue(!activity.isFinishing)
    }
}
