/*
 * Serves the reader's product, page, box and article requests from an unpacked release on disk.
 * init reads the release manifest and keeps its first product, parses that product's material.xml
 * into an XmlPdfMaterialParser, and builds a Summary when the product has one. Every later call
 * answers from that parsed state through success and error callbacks, building resource paths
 * under product.uri.path. Page boxes are read by BoxesParser, which hands each one back to
 * migrateBox to become a typed box. init must run first: product and materialParser are lateinit,
 * and summary stays null until init sets it.
 */
package com.evdarix.reader

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.core.net.toFile

import co.belrovel.onereader.data.article.ArticleImage
import co.belrovel.onereader.data.article.ArticleImageType
import co.belrovel.onereader.data.article.ArticleIssue
import co.belrovel.onereader.data.article.ArticleWeb
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.error.ReaderError
import co.belrovel.onereader.data.error.ReaderErrorType
import co.belrovel.onereader.data.product.ArticleBox
import co.belrovel.onereader.data.product.AudioBox
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.product.BoxType
import co.belrovel.onereader.data.product.ExternalLinkBox
import co.belrovel.onereader.data.product.HTMLBox
import co.belrovel.onereader.data.product.InternalLinkBox
import co.belrovel.onereader.data.product.InternalVideoBox
import co.belrovel.onereader.data.product.MailLinkBox
import co.belrovel.onereader.data.product.PageDirection
import co.belrovel.onereader.data.product.SlideShowBox
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.repository.ProductRepository

import com.evdarix.foundation.Foundation
import com.evdarix.foundation.Product
import com.evdarix.foundation.Release
import com.evdarix.reader.boxes.BoxesParser
import com.evdarix.reader.boxes.SlideShowListParser
import com.evdarix.reader.summary.Article
import com.evdarix.reader.summary.Summary

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URLDecoder
import java.util.Calendar

import javax.xml.parsers.SAXParserFactory

import org.xml.sax.InputSource

/**
 * readerSettings supplies the subtitle date formatter and decides whether summary images are
 * attached to articles.
 */
class XmlPdfReaderDataSource(val readerSettings: ReaderSettings) : ProductRepository {
    private val logTag: String = XmlPdfReaderDataSource::class.java.name
    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException. Its
     * uri.path is the base directory for every resource path built here.
     */
    lateinit var product: Product
    /**
     * Filled by the SAX parse in init with the pages, title, issue date parts, page direction and
     * the per-page box file paths.
     */
    lateinit var materialParser: XmlPdfMaterialParser
    /**
     * Stays null for products without a summary, so article lookups then find nothing and
     * product.hasArticle is false.
     */
    private var summary: Summary? = null

    /**
     * Built once, after init, so the reader's marks on the articles (isBookmarked) stay with them
     * and the same article is found again in every later list.
     */
    private val articleList: List<IArticle> by lazy { toArticleList(summary?.articles) }

    private fun parseMailLink(box: Box, data: Any?): MailLinkBox {
        val uri = data as String
        // (?i) makes the match case-insensitive, so "MAILTO:" is also removed; replaceFirst
        // removes only the first match.
        val mailto = """(?i)mailto:"""
        val uriWithoutMailTo = uri.replaceFirst(mailto.toRegex(), "")

        var toArr: Array<String>? = null
        var ccArr: Array<String>? = null
        var bccArr: Array<String>? = null
        var subject: String? = null
        var body: String? = null

        // The split covers the whole remainder, so the first piece holds both the recipients and
        // the first parameter, which is why it is split again on '?'.
        val searchAttrArr = uriWithoutMailTo.split("&").toTypedArray()

        // Query parameters are read when there is a '?'; otherwise the whole remainder is taken
        // as comma-separated recipients.
        if (uriWithoutMailTo.contains("?")) {
            // search to
            val toArrTmp = searchAttrArr[0].split("?").toTypedArray()
            if (toArrTmp.isNotEmpty()) {
                toArr = toArrTmp[0].split(",").toTypedArray()
            }

            // search the parameters: the one right after '?', then the others
            for (param in listOf(toArrTmp[1]) + searchAttrArr.drop(1)) {
                val attrArr: Array<String> = param
                    .split("=").toTypedArray()
                // A parameter needs exactly one '='; "subject=a=b" splits into three parts and is
                // skipped, as is a bare name.
                if (attrArr.size != 2) {
                    continue
                }
                val attrName = attrArr[0]
                // Parameter values are percent-decoded; the recipients before '?' stay as written.
                val attrValue =
                    URLDecoder.decode(attrArr[1], "UTF-8")
                // Unknown names are ignored, and a repeated name keeps the last value. URLDecoder
                // also turns '+' into a space.
                when (attrName) {
                    "cc" -> ccArr = attrValue.split(",").toTypedArray()
                    "subject" -> subject = attrValue
                    "bcc" -> bccArr = attrValue.split(",").toTypedArray()
                    "body" -> body = attrValue
                }
            }
        } else {
            toArr = uriWithoutMailTo.split(",").toTypedArray()
        }

        return MailLinkBox(
            box.x, box.y, box.width, box.height, box.type,
            toArr, ccArr, bccArr, subject, body
        )
    }

    /**
     * Converts each parsed page to the reader's Page with a width/height ratio, so 1200 by 1600
     * gives 0.75. Float division does not throw on a zero height; it yields Infinity or NaN.
     */
    private fun buildPageList(): List<co.belrovel.onereader.data.product.Page> {
        return materialParser.mPages.map { page ->
            val aspectRatio = page.width.toFloat() / page.height.toFloat()
            co.belrovel.onereader.data.product.Page(page.id, aspectRatio)
        }
    }

    /**
     * Checks year, month and day in that order and logs only the first missing one; in every
     * failing case the subtitle is null and the product is still built.
     */
    private fun getIssueDateSubtitle(): String? {
        val cal = Calendar.getInstance()

        val issueYear = materialParser.issueYear;
        val issueMonth = materialParser.issueMonth;
        val issueDay = materialParser.issueDay;

        var date: String? = null;

        if (issueYear == null) {
            Log.e(logTag, ReaderErrorType.ISSUE_YEAR_IS_NULL.message)
        } else if (issueMonth == null) {
            Log.e(logTag, ReaderErrorType.ISSUE_MONTH_IS_NULL.message)
        } else if (issueDay == null) {
            Log.e(logTag, ReaderErrorType.ISSUE_DAY_IS_NULL.message)
        } else {
            cal.set(
                issueYear.toInt(),
                issueMonth.toInt() - 1,
                issueDay.toInt()
            )
            date = readerSettings.subtitleDateFormatter.format(cal.time)
        }
        return date;
    }

    /**
     * One ArticleImage built from the thumbnail is stored under DEFAULT and under one summary key;
     * without a thumbnail the map stays empty.
     */
    private fun buildArticleImages(article: Article): Map<ArticleImageType, ArticleImage> {
        val images = mutableMapOf<ArticleImageType, ArticleImage>()
        article.thumbnailPath?.let { pathThumbnail ->
            val articleImage = ArticleImage(pathThumbnail, null)
            val summaryImageType =
                if (article.summaryLayout == "bigImage") ArticleImageType.SUMMARY_BIG else ArticleImageType.SUMMARY_SMALL

            images[ArticleImageType.DEFAULT] = articleImage
            images[summaryImageType] = articleImage
        }
        return images
    }

    /**
     * A null list gives an empty list. ArticleWeb.issue is set whenever either title or abbrev is
     * present, and images stay empty unless enableSummaryImages is on.
     */
    private fun toArticleList(articles: List<Article>?): List<IArticle> {
        return articles?.map { article ->
            ArticleWeb(
                url = article.uri.toString(),
                id = article.mid,
                title = article.title,
                subtitle = article.abbrev,
                rubric = article.rubric,
                readingTime = article.readingTime?.toString(),
                images = if (readerSettings.enableSummaryImages) buildArticleImages(article) else mutableMapOf(),
                isBigImage = article.summaryLayout == "bigImage",
                firstPage = article.firstPageNumber,
                lastPage = article.lastPageNumber,
                issue = if (article.title != null || article.abbrev != null) {
                    // Fill special Article issue format used by reader...
                    ArticleIssue(title = article.title, subtitle = article.abbrev)
                } else {
                    null
                },
            )
        } ?: listOf()
    }

    /**
     * Matches page.id, not the position in mPages. A missing id raises a ReaderError with no
     * cause, which the resource methods pass to their error listener.
     */
    private fun findPage(pageNumber: Int): Page {
        return materialParser.mPages.firstOrNull { pp -> pp.id == pageNumber } ?: throw ReaderError(
            ReaderErrorType.PAGE_NUMBER_NOT_FOUND.message, null, false
        )
    }

    /**
     * The title is required and its absence raises a ReaderError; the date may be null,
     * productType is always null, and the direction falls back to LEFT_TO_RIGHT.
     */
    private fun buildProduct(): co.belrovel.onereader.data.product.Product {
        val title =
            materialParser.title ?: throw ReaderError(
                ReaderErrorType.TITLE_IS_NULL.message, NullPointerException(), false
            )
        val productType: String? = null
        val date: String? = getIssueDateSubtitle()
        val direction = materialParser.navigationDirection ?: PageDirection.LEFT_TO_RIGHT
        val pageList = buildPageList()
        val hasArticle = summary?.hasArticles() ?: false
        val product = co.belrovel.onereader.data.product.Product(
            title,
            date,
            direction,
            productType,
            pageList,
            hasArticle
        )
        return product
    }

    /**
     * Passed to BoxesParser as a callback. What data holds depends on box.type: a String for most
     * types, a Pair for HTML. Types with no branch come back unchanged.
     */
    fun migrateBox(box: Box, data: Any?): Box {
        return when (box.type) {
            BoxType.ARTICLE -> {
                val boxArticlesInfo = summary?.articles ?: listOf()
                var boxArticles = ArrayList<Article>()
                for (boxArticleInfo in boxArticlesInfo) {
                    // Matching is by substring, so data "a12" matches both mids "a1" and "a12";
                    // only the first match, in summary order, goes into the ArticleBox.
                    if ((data as String).contains(boxArticleInfo.mid)) {
                        boxArticles.add(boxArticleInfo)
                    }
                }
                val boxArticlesConverted = toArticleList(boxArticles)
                // With no matching article the original untyped box is kept.
                if (boxArticlesConverted.isEmpty()) {
                    return box
                } else {
                    val articleBox = ArticleBox(
                        box.x, box.y,
                        box.width, box.height,
                        box.type,
                        boxArticlesConverted[0]
                    )
                    return articleBox
                }
            }
            BoxType.INTERNAL_LINK -> {
                val internalLinkBox = InternalLinkBox(
                    box.x, box.y,
                    box.width, box.height,
                    box.type,
                    (data as String).toInt()
                )
                return internalLinkBox
            }
            BoxType.MAIL_LINK -> {
                return parseMailLink(box, data)
            }
            BoxType.LINK -> {
                val externalLinkBox = ExternalLinkBox(
                    box.x, box.y,
                    box.width, box.height,
                    box.type,
                    data as String
                )
                return externalLinkBox
            }
            BoxType.VIDEO -> {
                // Drop the six-character relative prefix of the media path
                val videoPath = (data as String).substring(6)
                val videoUri = Uri.parse(String.format("%s/%s", product.uri.path, videoPath))
                val internalVideoBox = InternalVideoBox(
                    box.x, box.y,
                    box.width, box.height,
                    box.type,
                    videoUri
                )
                return internalVideoBox;
            }
            BoxType.AUDIO -> {
                val audioPath = (data as String).substring(6);
                val audioUri = Uri.parse(String.format("%s/%s", product.uri.path, audioPath))
                val audioBox = AudioBox(
                    box.x, box.y,
                    box.width, box.height,
                    box.type,
                    audioUri
                )
                return audioBox;
            }
            BoxType.HTML -> {
                // The first element is the page path, with the same six-character prefix; the
                // second is passed on as-is. The HTML location stays a plain String, not a Uri.
                val htmlDataPair = data as Pair<*, *>
                val htmlPath = (htmlDataPair.first as String).substring(6)
                val htmlUri = String.format("%s/%s", product.uri.path, htmlPath)
                val htmlBox = HTMLBox(
                    box.x, box.y,
                    box.width, box.height,
                    box.type,
                    htmlUri,
                    htmlDataPair.second as String
                )
                return htmlBox
            }
            BoxType.SLIDESHOW -> {
                val slideShowUri = data as String
                val slidesInfoFileUri =
                    Uri.parse(
                        String.format(
                            "file://%s/%s",
                            product.uri.path,
                            slideShowUri.substring(6)
                        )
                    )
                val slidesInfoFile = slidesInfoFileUri.toFile();
                // The box's images, title and description all come from this parser over the slide
                // list file.
                val slideShowListParser = SlideShowListParser(slidesInfoFile);
                val slideshowBox = SlideShowBox(
                    box.x, box.y,
                    box.width, box.height,
                    box.type,
                    slideShowListParser.imageList,
                    slideShowListParser.slideShowTitle,
                    slideShowListParser.slideShowDescription
                )
                return slideshowBox;
            }
            else -> box
        }
    }

    /**
     * boxesPath is keyed by page number; a page without a box file gets an empty list.
     * onErrorListener is never called, so parse failures reach the caller as exceptions.
     */
    override fun getBoxes(
        pageNumber: Int,
        onSuccessListener: ((boxList: List<Box>, pageNumber: Int) -> Unit),
        onErrorListener: ((error: Throwable) -> Unit)
    ) {
        val boxFile = materialParser.boxesPath[pageNumber];
        val boxList = boxFile?.let {
            BoxesParser(product, it, ::migrateBox).boxes
        } ?: listOf()
        onSuccessListener.invoke(boxList, pageNumber)
    }

    /**
     * Returns the cached list built on first use; if that first use comes before init, the list is
     * built from a null summary and stays empty.
     */
    override fun getAllArticles(
        onSuccessListener: ((articleList: List<IArticle>) -> Unit),
        onErrorListener: ((error: Throwable) -> Unit)
    ) {
        onSuccessListener.invoke(articleList)
    }

    /**
     * Maps a reader article back to its summary Article by issue title plus first and last page. A
     * null page on the IArticle never matches, and two null titles count as equal.
     */
    fun getEvdarixArticle(article: IArticle): Article? {
        return summary?.articles?.firstOrNull { evdarixArticle ->
            evdarixArticle.title == article.issue?.title
                    && (article.firstPage?.let { evdarixArticle.firstPageNumber == it } ?: false)
                    && (article.lastPage?.let { evdarixArticle.lastPageNumber == it } ?: false)
        }
    }

    /**
     * Encrypted pages are opened through the product with the relative src; other pages are opened
     * as plain files under the product path. The stream is not closed here, so the listener owns
     * it.
     */
    override fun getResourcePDF(
        pageNumber: Int,
        onSuccessListener: (resourceStream: InputStream, numPage: Int) -> Unit,
        onErrorListener: ((error: Throwable) -> Unit)
    ) {
        try {
            val page = this.findPage(pageNumber)
            val src = page.hdPage?.src
            val local = "${product.uri.path}/${src}"

            val hdPdfStream = if (page.hdPage?.isEncrypted == true)
                product.openEncryptedInputStream(src)
            else
                FileInputStream(File(local))

            // Falls back to page 1 when the HD page has no page number of its own.
            onSuccessListener.invoke(hdPdfStream, page.hdPage?.pageNumber ?: 1);
        } catch (readerError: ReaderError) {
            onErrorListener.invoke(readerError)
        } catch (e: Exception) {
            onErrorListener.invoke(e)
        }
    }

    /**
     * Builds a scheme-less path Uri without checking that the file exists. Only ReaderError is
     * forwarded; other exceptions reach the caller.
     */
    override fun getResourceThumbnailUri(
        pageNumber: Int,
        onSuccessListener: (resourceUri: Uri) -> Unit,
        onErrorListener: ((error: Throwable) -> Unit)
    ) {
        try {
            val page = this.findPage(pageNumber)
            val src = page.thumbnailSrc
            val local = "${product.uri.path}/${src}"
            val thumbnailUri = Uri.parse(local)
            onSuccessListener.invoke(thumbnailUri)
        } catch (readerError: ReaderError) {
            onErrorListener.invoke(readerError)
        }
    }

    /**
     * Same path building as the thumbnail, but from ldPageSrc.
     */
    override fun getResourceLDUri(
        pageNumber: Int,
        onSuccessListener: (resourceUri: Uri) -> Unit,
        onErrorListener: ((error: Throwable) -> Unit)
    ) {
        try {
            val page = this.findPage(pageNumber)
            val src = page.ldPageSrc
            val local = "${product.uri.path}/${src}"
            val thumbnailUri = Uri.parse(local)
            onSuccessListener.invoke(thumbnailUri)
        } catch (readerError: ReaderError) {
            onErrorListener.invoke(readerError)
        }
    }

    /**
     * Order matters: product must be set before the parse, since material.xml's path comes from
     * it, and materialParser must be filled before Summary, which takes it. Calling init again
     * replaces all three, but an article list already built is kept.
     */
    fun init(context: Context, releasePath: String) {
        val foundationContext = Foundation.createContext(context.applicationContext)

        // Only the first product of the release manifest is read; a missing or null entry becomes
        // a ReaderError.
        val product = Release(foundationContext, releasePath).manifest.products.firstOrNull()
            ?: throw ReaderError(ReaderErrorType.NO_PRODUCT_FOUND.message, null, false)
        this.product = product

        // The material parser matches local names, which only a namespace-aware parser reports.
        val xmlReader = SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser().xmlReader
        this.materialParser = XmlPdfMaterialParser();
        xmlReader.contentHandler = this.materialParser
        Log.i(logTag, "parse material.xml")
        // use closes the file after parsing; SAX and IO errors propagate out of init.
        FileInputStream("${product.uri.path}/material.xml").use { xmlReader.parse(InputSource(it)) }

        // Only products accepted by isProductWithSummary get a summary; otherwise summary keeps
        // its earlier value.
        if (Summary.isProductWithSummary(product)) {
            this.summary = Summary(product, this.materialParser);
        }
    }

    /**
     * Only a ReaderError, such as a missing title, reaches onErrorListener; any other exception
     * propagates.
     */
    override fun getProduct(
        onSuccessListener: (product: co.belrovel.onereader.data.product.Product) -> Unit,
        onErrorListener: ((error: ReaderError) -> Unit)
    ) {
        try {
            val coProduct = buildProduct()
            onSuccessListener.invoke(coProduct)
        } catch (readerError: ReaderError) {
            onErrorListener.invoke(readerError)
        }
    }
}
