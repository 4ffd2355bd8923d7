/*
 * Bridges the reader's callbacks to the host app by turning reader actions into KSEvent emissions
 * on a shared PublishSubject, each carrying the issue release plus one action-specific value. Page
 * reads are also stored in private shared preferences keyed by the issue mid, which
 * ReaderManager.openReader reads back as the starting page. Article callbacks look up the matching
 * article in the data source and flatten it into a map before emitting. Text-to-speech input is
 * built by reading the article's local HTML file and stripping it to plain text.
 */
package com.evdarix.mlks.reader

import android.content.Context
import android.net.Uri
import androidx.core.app.ShareCompat
import androidx.core.text.HtmlCompat
import co.belrovel.onereader.data.article.ArticleWeb
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.article.TextToPlayState
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.product.ExternalLinkBox
import co.belrovel.onereader.data.product.HTMLBox
import co.belrovel.onereader.data.product.InternalVideoBox
import co.belrovel.onereader.data.product.SlideShowBox
import co.belrovel.onereader.data.session.ReaderListener
import co.belrovel.onereader.feature.OneReaderActivity
import co.belrovel.onereader.repository.BaseListener
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.core.events.KSEvent
import com.evdarix.reader.XmlPdfReaderDataSource
import com.evdarix.reader.summary.Article
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.nio.charset.Charset
import org.apache.commons.io.FileUtils

/**
 * Created by ReaderManager with the same data source handed to the reader activity, so article
 * lookups here resolve against the content being displayed.
 */
class OneReaderListener(
    val context: Context,
    val productRepo: XmlPdfReaderDataSource,
    val issue: KCIssue,
    val issueRelease: KCIssueRelease,
    val ksEvent: PublishSubject<KSEvent>
) : ReaderListener {

    private val className = OneReaderListener::class.java.name

    override fun canOpenTutorials(): Boolean {
        // Returns true only when the parser's preview flag is exactly false.
        return productRepo.materialParser.isPreview == false
    }

    override fun onIssuePageRead(pageNumber: Int, isCalledFromArticles: Boolean) {
        // The page is persisted before the move event is emitted, so the saved page already
        // matches the one the event reports.
        savePageNumber(pageNumber)
        onMoveToPageNumber(pageNumber)
    }

    override fun onIssueRead() {}

    override fun onCloseButtonClickListener() {}

    override fun getTextToPlay(article: IArticle): String {
        super.getTextToPlay(article)
        var text = ""
        if (article is ArticleWeb) {
            // Only the path part of the article URL is used, so the URL is expected to point at a
            // local file that can be read directly.
            val path = Uri.parse((article as ArticleWeb).url).path
            var str = FileUtils.readFileToString(File(path), Charset.defaultCharset())
            // Drop the <head> section before extracting the plain text
            val index1 = "<head[\\s>]".toRegex().find(str)?.range?.first ?: -1
            // When "</head>" is missing, indexOf gives -1 and index2 becomes 6, so index2 - 7 is
            // -1 and the check below fails, leaving the text untouched.
            val index2 = str.indexOf("</head>") + 7
            if (index1 >= 0 && index2 - 7 > index1) {
                // Example: for "<html><head><title>x</title></head><body>Hi</body>", index1 is 6
                // and index2 is 35, leaving "<html><body>Hi</body>", which renders as "Hi".
                str = String.format("%s%s", str.substring(0, index1), str.substring(index2))
            }
            text = HtmlCompat.fromHtml(str, 0).toString()
            // Runs of newlines, carriage returns and tabs are removed rather than replaced by a
            // space, so text on separate lines is joined directly.
            text = text.replace("[\\n\\r\\t]+".toRegex(), "")
        }
        // Any article that is not an ArticleWeb yields an empty string.
        return text
    }

    override fun shouldOpenArticle(activity: OneReaderActivity, article: IArticle): Boolean {
        return super.shouldOpenArticle(activity, article)
    }

    override fun onArticlesOpened(article: IArticle) {
        super.onArticlesOpened(article)
        emitOpenArticle(toArticleMap(article))
    }

    override fun onArticleChange(article: IArticle) {
        super.onArticleChange(article)
        emitSwipeArticle(toArticleMap(article))
    }

    override fun onArticleBookMarkClicked(article: IArticle, isBookmarked: Boolean, listener: BaseListener<Boolean>) {
        super.onArticleBookMarkClicked(article, isBookmarked, listener)
    }

    override fun onShareClicked(article: IArticle) {
        super.onShareClicked(article)

        val evdarixArticle: Article? = productRepo.getEvdarixArticle(article)

        var url = productRepo.readerSettings.shareUrl

        // Only one trailing slash is removed, so "base/" and "base" both produce
        // "base/share/article/<issue mid>/<article mid>".
        if (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length - 1)
        }

        url += "/share/article/${issue.mid}/${evdarixArticle?.mid}"

        val shareCompat = ShareCompat.IntentBuilder(context)
            .setType("text/plain")
            .setText(url)

        shareCompat.startChooser()
    }

    override fun onEnrichmentClicked(box: Box) {
        super.onEnrichmentClicked(box)
        if (box is ExternalLinkBox) {
            emitOpenLink(box.url)
        } else if (box is InternalVideoBox) {
            emitOpenVideo(box.videoUri.toString())
        } else if (box is HTMLBox) {
            // Only the file name of the zip path is sent, e.g. "/a/b/game.zip" becomes "game.zip".
            val html5Name = File(box.htmlZipFilePath).name
            emitOpenHtml5(html5Name)
        } else if (box is SlideShowBox) {
            // A slideshow with a null title emits nothing, and box types not matched above are
            // ignored.
            box.title?.let { onOpenSlideshowBoxWithResourceName(it) }
        }
    }

    override fun onSummaryOpened(isMiniSummary: Boolean) {
        super.onSummaryOpened(isMiniSummary)
    }

    override fun onMiniSummaryOpened() {
        super.onMiniSummaryOpened()
    }

    override fun onTutorialOpened() {
        super.onTutorialOpened()
    }

    override fun onTextToPlayStateChanged(article: IArticle, state: TextToPlayState) {
        super.onTextToPlayStateChanged(article, state)
    }

    /**
     * Public so other code can emit a page move without going through onIssuePageRead, which would
     * also save the page.
     */
    fun onMoveToPageNumber(pageNumber: Int) {
        Log.i(className, "READER_MOVE_TO_PAGE")
        val parameters = HashMap<String, Any>(2)
        parameters["release"] = issueRelease
        parameters["page"] = pageNumber
        ksEvent.onNext(KSEvent(KSEvent.Event.READER_MOVE_TO_PAGE, parameters))
    }

    private fun emitOpenArticle(article: Map<String, Any?>) {
        Log.i(className, "READER_OPEN_ARTICLE")
        val articleParameters = HashMap<String, Any>(2)
        articleParameters["release"] = issueRelease
        articleParameters["article"] = article
        ksEvent.onNext(KSEvent(KSEvent.Event.READER_OPEN_ARTICLE, articleParameters))
    }

    /**
     * Returns an empty map when the data source finds no matching article. pageNumbers is the
     * inclusive range from first to last page, e.g. 3 and 5 give [3, 4, 5]; if first is greater
     * than last, the list is empty.
     */
    private fun toArticleMap(article: IArticle): Map<String, Any?> {
        val evdarixArticle = productRepo.getEvdarixArticle(article)
        val map = HashMap<String, Any?>()

        if (evdarixArticle != null) {
            map["mid"] = evdarixArticle.mid
            map["title"] = evdarixArticle.title
            map["rubric"] = evdarixArticle.rubric

            val pageList = ArrayList<Int>()
            IntRange(evdarixArticle.firstPageNumber, evdarixArticle.lastPageNumber).forEach {
                pageList.add(it)
            }
            map["pageNumbers"] = pageList
        }
        return map
    }

    private fun emitOpenHtml5(resourceName: String) {
        Log.i(className, "READER_OPEN_HTML5")
        val parameters = HashMap<String, Any>(2)
        parameters["release"] = issueRelease
        parameters["zipName"] = resourceName
        ksEvent.onNext(KSEvent(KSEvent.Event.READER_OPEN_HTML5, parameters))
    }

    private fun emitOpenLink(contentUrl: String) {
        Log.i(className, "READER_OPEN_LINK")
        val parameters = HashMap<String, Any>(2)
        parameters["release"] = issueRelease
        parameters["link"] = contentUrl
        ksEvent.onNext(KSEvent(KSEvent.Event.READER_OPEN_LINK, parameters))
    }

    private fun emitOpenVideo(contentUrl: String) {
        Log.i(className, "READER_OPEN_VIDEO")
        val parameters = HashMap<String, Any>(2)
        parameters["release"] = issueRelease
        parameters["video"] = contentUrl
        ksEvent.onNext(KSEvent(KSEvent.Event.READER_OPEN_VIDEO, parameters))
    }

    fun onOpenSlideshowBoxWithResourceName(resourceName: String) {
        Log.i(className, "READER_OPEN_SLIDESHOW")
        val parameters = HashMap<String, Any>(2)
        parameters["release"] = issueRelease
        parameters["slideshow"] = resourceName
        ksEvent.onNext(KSEvent(KSEvent.Event.READER_OPEN_SLIDESHOW, parameters))
    }

    private fun emitSwipeArticle(article: Map<String, Any?>) {
        Log.i(className, "READER_SWIPE_ARTICLE")
        val articleParameters = HashMap<String, Any>(2)
        articleParameters["release"] = issueRelease
        articleParameters["article"] = article
        ksEvent.onNext(KSEvent(KSEvent.Event.READER_SWIPE_ARTICLE, articleParameters))
    }

    /**
     * Writes to the same "prefs_reader_pages" file that ReaderManager.openReader reads, with the
     * issue mid as key. apply() commits asynchronously, so a read made right afterwards may not
     * yet see the value on disk.
     */
    private fun savePageNumber(pageNumber: Int) {
        val sharedPreferences = context.getSharedPreferences(
            "prefs_reader_pages", Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putInt(issue.mid, pageNumber)
        editor.apply()
    }
}
