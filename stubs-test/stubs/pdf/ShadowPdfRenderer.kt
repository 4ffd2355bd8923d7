// Robolectric shadows for android.graphics.pdf.PdfRenderer and its Page, whose native side (pdfium)
// Robolectric does not have: they hand the document to Apache PDFBox, which opens the file, counts
// and sizes the pages (in points, as PdfRenderer does) and draws a page into the Bitmap through the
// given transform. Registered for every test in src/test/resources/robolectric.properties.
package stubs.pdf

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.FileInputStream

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    internal lateinit var document: PDDocument

    /**
     * The platform renderer closes the descriptor with itself; this one leaves it open, since
     * Robolectric closes a ParcelFileDescriptor only with java.io opened to it (Java 17).
     */
    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    protected fun getPageCount(): Int = document.numberOfPages

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        require(index in 0 until document.numberOfPages) { "Invalid page index" }
        return Shadow.newInstance(
            PdfRenderer.Page::class.java,
            arrayOf(PdfRenderer::class.java, Int::class.javaPrimitiveType),
            arrayOf(realRenderer, index),
        )
    }

    @Implementation
    protected fun close() {
        document.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var renderer: ShadowPdfRenderer
    private var index = 0

    @Implementation
    protected fun __constructor__(pdfRenderer: PdfRenderer, index: Int) {
        renderer = Shadow.extract(pdfRenderer)
        this.index = index
    }

    @Implementation
    protected fun getIndex(): Int = index

    @Implementation
    protected fun getWidth(): Int = renderer.document.getPage(index).cropBox.width.toInt()

    @Implementation
    protected fun getHeight(): Int = renderer.document.getPage(index).cropBox.height.toInt()

    /**
     * Draws the page over the bitmap's pixels. Without a transform the page is stretched over the
     * whole bitmap; destClip limits the drawing to that part of it.
     */
    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val width = destination.width
        val height = destination.height
        val pixels = IntArray(width * height)
        destination.getPixels(pixels, 0, width, 0, 0, width, height)
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, width, height, pixels, 0, width)
        val values = FloatArray(9)
        (transform ?: Matrix().apply { setScale(width.toFloat() / getWidth(), height.toFloat() / getHeight()) }).getValues(values)
        // PDFBox clears the page area before drawing: it draws on a clear layer, laid over the bitmap.
        val page = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        page.createGraphics().apply {
            background = java.awt.Color(0, 0, 0, 0)
            setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            destClip?.let { clipRect(it.left, it.top, it.width(), it.height()) }
            transform(AffineTransform(
                values[Matrix.MSCALE_X].toDouble(), values[Matrix.MSKEW_Y].toDouble(),
                values[Matrix.MSKEW_X].toDouble(), values[Matrix.MSCALE_Y].toDouble(),
                values[Matrix.MTRANS_X].toDouble(), values[Matrix.MTRANS_Y].toDouble(),
            ))
            PDFRenderer(renderer.document).renderPageToGraphics(index, this)
            dispose()
        }
        image.createGraphics().apply {
            drawImage(page, 0, 0, null)
            dispose()
        }
        image.getRGB(0, 0, width, height, pixels, 0, width)
        destination.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    protected fun close() {
    }
}
