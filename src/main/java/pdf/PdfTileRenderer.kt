/*
 * Draws one tile of a horizontal strip of PDF pages laid side by side. Every page is scaled to the
 * zoomed height, its width follows its ratio, and pages are placed left to right. For each page,
 * the tile's rectangle is clipped to that page's span, shifted into page-local coordinates and
 * handed to the renderer with a horizontal target offset. With no pages, the bitmap is returned
 * unchanged.
 */
package pdf

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import pagemodel.PdfPage
import app.pdf.PageRenderer
import app.tiles.TileLayer
import app.zoom.OnZoomListener

class PdfTileRenderer(
    onZoomListener: OnZoomListener,
    private val assetsRepository: PageRenderer,
    var pagePdfModels: List<PdfPage> = emptyList()
) : TileLayer(onZoomListener) {

    override var zoomLevel: Int = 1

    /**
     * Fills the parts of a tile that no page covers.
     */
    var backgroundColor: Int = 0

    override fun renderTile(
        tile: TileLayer.Tile,
        bitmap: Bitmap
    ): Bitmap {
        val rect = tile.rect
        if (pagePdfModels.isNotEmpty()) {
            // Clearing first leaves the background color wherever no page overlaps the tile.
            bitmap.eraseColor(backgroundColor)
            var accumulatedWidth = 0

            for (pdfPage in pagePdfModels) {
                // With zoomLevel 2, height 500 and ratio 0.7, the page is 1000 tall and 700 wide,
                // spanning 0..700, and the next page starts at 700.
                val pageHeight = tile.zoomLevel * height
                val pageWidth = (pageHeight * pdfPage.ratio).toInt()
                val start = accumulatedWidth
                accumulatedWidth += pageWidth

                // A fresh rectangle is needed for each page because clipToPage modifies the
                // rectangle it receives in place.
                val intRect = Rect()
                rect.roundOut(intRect)

                val srcRect = clipToPage(intRect, start, accumulatedWidth)

                if (srcRect != null) {
                    // This shifts the clipped rectangle into page coordinates: a clip of 700..900
                    // on a page starting at 700 becomes 0..200.
                    srcRect.left -= start
                    srcRect.right -= start

                    assetsRepository.getRessourcePdf(
                        bitmap,
                        pdfPage.pdfName,
                        pdfPage.pageIndex,
                        Size(pageWidth, pageHeight),
                        srcRect,
                        (start + srcRect.left - rect.left).toInt(),
                        0
                    )
                }
            }
        }

        return bitmap
    }

    /**
     * Returns the same rectangle trimmed to the page's horizontal span, or null when they do not
     * overlap; for example, a zone of 650..900 on a page spanning 700..1400 becomes 700..900.
     */
    fun clipToPage(visibleZone: Rect, pageStartX: Int, pageEndX: Int): Rect? {
        return when {
            visibleZone.left >= pageStartX && visibleZone.right <= pageEndX -> {
                visibleZone
            }
            visibleZone.left <= pageStartX && visibleZone.right >= pageStartX -> {
                visibleZone.apply { left = pageStartX; right = minOf(right, pageEndX) }
            }
            visibleZone.left <= pageEndX && visibleZone.right >= pageEndX -> {
                visibleZone.apply { right = pageEndX }
            }

            else -> null
        }
    }
}
