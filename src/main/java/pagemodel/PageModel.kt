package pagemodel

import android.graphics.Bitmap

/**
 * One page of a strip of pages laid side by side: heightPx is its width in pixels at the strip's
 * height (extent), heightRatio its width/height ratio, offsetX where it starts in the strip.
 */
abstract class PageModel(
    val pageNumber: Int,
    val heightRatio: Float,
    val heightPx: Int,
    val extent: Int,
    val bitmap: Bitmap?,
) {
    var offsetX: Int = 0
        private set

    fun applyOffset(offset: Int) {
        offsetX = offset
    }

    fun pageWidth(): Int = heightPx
}

/**
 * A page shown from its low-definition image.
 */
class PageBitmap(pageNumber: Int, ratio: Float, width: Int, height: Int, bitmap: Bitmap?) :
    PageModel(pageNumber, ratio, width, height, bitmap)

/**
 * A page rendered from its PDF: pdfName is the cached PDF file, pageIndex the 0-based page in it.
 */
class PdfPage(
    val pdfName: String,
    val pageIndex: Int,
    pageNumber: Int,
    val ratio: Float,
    width: Int,
    height: Int,
    bitmap: Bitmap?,
) : PageModel(pageNumber, ratio, width, height, bitmap)
