/*
 * Checks XmlPdfReaderDataSource against an issue folder in the test resources. It reads the
 * product's metadata, its articles, the boxes of each page and the PDF of each page. The data
 * source answers through success and error callbacks. The helpers turn those callbacks into return
 * values: they capture the result and rethrow any error, so a failure fails the test. The
 * material-rule cases copy the sample into a temporary folder and rewrite product/material.xml
 * before opening it.
 */
package com.evdarix.reader

import co.belrovel.onereader.data.article.ArticleWeb
import co.belrovel.onereader.data.error.ReaderError
import co.belrovel.onereader.data.error.ReaderErrorType
import co.belrovel.onereader.data.product.ArticleBox
import co.belrovel.onereader.data.product.AudioBox
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.product.ExternalLinkBox
import co.belrovel.onereader.data.product.HTMLBox
import co.belrovel.onereader.data.product.InternalLinkBox
import co.belrovel.onereader.data.product.InternalVideoBox
import co.belrovel.onereader.data.product.MailLinkBox
import co.belrovel.onereader.data.product.PageDirection
import co.belrovel.onereader.data.product.Product
import co.belrovel.onereader.data.product.SlideShowBox
import co.belrovel.onereader.data.session.ReaderSettings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class XmlPdfReaderDataSourceTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The sample folder is the parent of manifest.json. toURI into File works only while the
     * resources are plain files on disk.
     */
    private val sample = File(javaClass.getResource("/sample-issue/manifest.json")!!.toURI()).parentFile

    /**
     * init runs right after construction, so every source the tests use is already opened on the
     * given folder.
     */
    private fun open(folder: File = sample) =
        XmlPdfReaderDataSource(ReaderSettings()).apply { init(RuntimeEnvironment.getApplication(), folder.path) }

    /**
     * This relies on getProduct calling back before it returns; otherwise result!! throws.
     */
    private fun product(source: XmlPdfReaderDataSource): Product {
        var result: Product? = null
        source.getProduct({ result = it }, { throw it })
        return result!!
    }

    /**
     * This also checks that the callback echoes the requested page number.
     */
    private fun boxes(source: XmlPdfReaderDataSource, page: Int): List<Box> {
        var result: List<Box>? = null
        source.getBoxes(page, { list, number -> assertEquals(page, number); result = list }, { throw it })
        return result!!
    }

    @Test
    fun readsTheIssueFolder() {
        val source = open()
        val product = product(source)
        assertEquals("Morning Courier", product.title)
        // Calendar months are zero-based, so the argument 2 is the third month. The subtitle is
        // formatted with the same settings formatter, so the check does not depend on the locale.
        val date = Calendar.getInstance().apply { set(2024, 2, 15) }.time
        assertEquals(ReaderSettings().subtitleDateFormatter.format(date), product.subtitle)
        assertEquals(listOf(1, 2), product.pages.map { it.number })
        assertEquals(0.75f, product.pages[0].ratio)
        assertTrue(product.hasArticles)

        var articles: List<ArticleWeb>? = null
        source.getAllArticles({ list -> articles = list.map { it as ArticleWeb } }, { throw it })
        assertEquals(listOf("Tides rise again", "Night ferries", "Market prices"), articles!!.map { it.title })
        val first = articles!![0]
        // Article URLs are file URLs under product/summary in the opened folder.
        assertEquals("file://${sample.path}/product/summary/a1.html", first.url)
        // The reading time is a String while the page numbers are Ints.
        assertEquals(listOf(1, 1, "4"), listOf(first.firstPage, first.lastPage, first.readingTime))
        assertTrue(first.isBigImage)

        val page1 = boxes(source, 1)
        assertEquals("a1", (page1[0] as ArticleBox).article.id)
        // Box positions and sizes are fractions of the page.
        assertEquals(listOf(0.25f, 0.125f, 0.5f, 0.25f), page1[0].let { listOf(it.x, it.y, it.width, it.height) })
        assertEquals("https://example.org/more", (page1[1] as ExternalLinkBox).url)
        assertEquals(2, (page1[2] as InternalLinkBox).page)
        val mail = page1[3] as MailLinkBox
        assertArrayEquals(arrayOf("desk@example.org"), mail.to)
        assertArrayEquals(arrayOf("chief@example.org"), mail.cc)
        assertEquals("Hello desk", mail.subject)
        assertEquals("Hi", mail.body)

        val page2 = boxes(source, 2)
        val productDir = "${sample.path}/product"
        // Media paths are resolved against the product directory.
        assertEquals("$productDir/media/clip.mp4", (page2[0] as InternalVideoBox).videoUri.path)
        assertEquals("$productDir/media/sound.wav", (page2[1] as AudioBox).audioUri.path)
        val slides = page2[2] as SlideShowBox
        assertEquals("Harbour at dawn", slides.title)
        assertEquals(listOf("$productDir/slides/one.png", "$productDir/slides/two.png"), slides.imageList.map { it.url })
        assertEquals(listOf("The pier", "The boats"), slides.imageList.map { it.caption })
        val html = page2[3] as HTMLBox
        // The HTML box keeps the zip's path and the entry file's name inside it.
        assertEquals(listOf("$productDir/media/anim.zip", "index.html"), listOf(html.htmlZipFilePath, html.htmlFileName))

        source.getResourcePDF(2, { stream, number ->
            assertEquals(2, number)
            // Only the first four bytes are read to check the PDF header, and use closes the
            // stream.
            assertEquals("%PDF", String(stream.use { it.readNBytes(4) }))
        }, { throw it })
    }

    /**
     * The whole sample is copied and then material.xml is overwritten, so each rule case changes
     * only that file.
     */
    private fun copyWithMaterial(material: String): File {
        val folder = tmp.newFolder()
        sample.copyRecursively(folder, overwrite = true)
        File(folder, "product/material.xml").writeText(material)
        return folder
    }

    @Test
    fun materialRules() {
        // right-to-left issue: the pages stay in reading order; the reader lays them out leftward
        val reversed = File(sample, "product/material.xml").readText().replace("<data>", "<navigation direction=\"reverse\"/>\n  <data>")
        val rtl = product(open(copyWithMaterial(reversed)))
        assertEquals(PageDirection.RIGHT_TO_LEFT, rtl.direction)
        assertEquals(listOf(1, 2), rtl.pages.map { it.number })

        // no title: getProduct ends in its error callback
        val untitled = File(sample, "product/material.xml").readText().replace(Regex("<title>.*</title>"), "")
        var error: ReaderError? = null
        open(copyWithMaterial(untitled)).getProduct({ throw AssertionError("no product expected") }, { error = it })
        assertEquals(ReaderErrorType.TITLE_IS_NULL.message, error!!.message)

        // an unknown page number reaches the error callback of the page files
        var missing: Throwable? = null
        // The sample has pages 1 and 2, so page 9 is unknown.
        open().getResourcePDF(9, { _, _ -> throw AssertionError() }, { missing = it })
        assertEquals(ReaderErrorType.PAGE_NUMBER_NOT_FOUND.message, missing!!.message)
    }

    @Test(expected = FileNotFoundException::class)
    fun folderWithoutMaterialFailsToOpen() {
        val folder = copyWithMaterial("")
        // With material.xml removed, init throws FileNotFoundException while the source is opened.
        File(folder, "product/material.xml").delete()
        open(folder)
    }
}
