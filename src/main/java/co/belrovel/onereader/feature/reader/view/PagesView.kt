/*
 * Lays a list of pages side by side into one horizontal strip, shows it in a zoomable view and
 * places highlight boxes over it. Assigning pageModels takes the strip height from the largest
 * page extent and the width from the page sizes. It then paints each page bitmap into one image
 * and projects any boxes already set. Boxes reach the box layer as fractions of the strip, and PDF
 * pages also go to a tile renderer. reset() clears both and adds the two layers to the view, so
 * assetsRepository must be set before it first runs.
 */
package co.belrovel.onereader.feature.reader.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.ContextCompat
import app.pdf.PageRenderer
import co.belrovel.onereader.R
import co.belrovel.onereader.feature.zoom.view.ZoomView
import co.belrovel.onereader.utils.runOnUiThread
import app.article.highlight.BoxModel
import pagemodel.PageModel
import pagemodel.PdfPage
import pdf.PdfTileRenderer
import app.tiles.BoxLayer

/**
 * An [android.view.View] capable of displaying a list of pages.
 */

class PagesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ZoomView(context, attrs, defStyle) {

    lateinit var assetsRepository: PageRenderer

    var pageModels: List<PageModel>? = null
        set(value) {
            field = value

            if (value != null) {
                val pagesHeight = maxPageExtent(value)
                val pagesWidth = sumPageExtents(pagesHeight, value)
                displayPages(pagesWidth, pagesHeight, value)

                // Boxes set earlier are projected again against the new strip size, so pages and
                // boxes can be assigned in either order.
                boxModels?.let {
                    displayBoxes(pagesWidth, pagesHeight, value, it)
                }
            }
        }

    var boxModels: List<BoxModel>? = null
        set(value) {
            field = value

            if (value != null) {
                // Takes the strip size from the image currently shown, so boxes set before any
                // pages are only stored and wait for the pageModels setter to project them.
                val pageModels = pageModels?.takeIf { drawable != null }
                if (pageModels != null) {
                    displayBoxes(drawable.intrinsicWidth, drawable.intrinsicHeight, pageModels, value)
                }
            } else {
                boxAdapter.boxModels = emptyList()
            }
        }

    /**
     * Resolved once at construction and used both as the strip background and as the tile
     * background.
     */
    private val pageBackgroundColor = ContextCompat.getColor(context, R.color.or_page_background)

    /**
     * First access needs assetsRepository set, otherwise the lateinit read throws. Both layers
     * join the view in reset(), which every bind runs first.
     */
    private val tileAdapter by lazy {
        PdfTileRenderer(this, assetsRepository).apply {
            backgroundColor = pageBackgroundColor
        }
    }
    /**
     * The visibility and long-press flags are read from assetsRepository only on first access, and
     * later changes there do not reach this layer.
     */
    private val boxAdapter by lazy {
        BoxLayer(
            areBoxesVisible = assetsRepository.isAvailable(),
            longPressEnabled = assetsRepository.isReady(),
            doubleZoomPadding = context.resources.getDimensionPixelOffset(R.dimen.or_double_zoom_padding)
        )
    }


    /**
     * A page with heightPx of zero or less counts as pagesHeight times heightRatio, e.g. a strip
     * height of 1000 with ratio 0.7 adds 700. An empty list gives 0.
     */
    fun sumPageExtents(pagesHeight: Int, pageModels: List<PageModel>) = pageModels.sumOf {
        if (it.heightPx > 0) {
            it.heightPx
        } else {
            (pagesHeight * it.heightRatio).toInt()
        }
    }

    /**
     * Starts from 0, so an empty list gives 0 and both display methods skip with a warning.
     */
    fun maxPageExtent(pageModels: List<PageModel>) = pageModels.fold(0) { max, page ->
        Math.max(max, page.extent)
    }

    fun displayPages(
        pagesWidth: Int,
        pagesHeight: Int,
        pageModels: List<PageModel>
    ) {

        if (pagesHeight != 0 && pagesWidth != 0) {
            Log.d(TAG, "displayPages: nbPage: ${pageModels.size}, width: $pagesWidth, height: $pagesHeight")

            val bitmap =
                Bitmap.createBitmap(pagesWidth, pagesHeight, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap)
            canvas.drawColor(pageBackgroundColor)

            // Pages without a bitmap stay as background colour, and every page is drawn at y 0 and
            // its own offsetX.
            pageModels.filter { it.bitmap != null }.forEach {
                canvas.drawBitmap(
                    it.bitmap!!,
                    it.offsetX.toFloat(),
                    0f,
                    null
                )
            }

            setImageBitmap(bitmap)
        } else Log.w(TAG, "displayPages: width: $pagesWidth - height: $pagesHeight should be > 0")
    }

    fun displayBoxes(
        pagesWidth: Int,
        pagesHeight: Int,
        pageModels: List<PageModel>,
        boxesModels: List<BoxModel>
    ) {
        if (pagesHeight != 0 && pagesWidth != 0) {
            Log.d(TAG, "displayBoxes: nbBox: ${boxesModels.size}, width: $pagesWidth, height: $pagesHeight")

            // Boxes whose page number matches no page are dropped. X maps through page offset and
            // heightPx, and y through page extent, each as a fraction of the strip: offsetX 100,
            // left 0.5, heightPx 200 and width 400 give (100 + 100) / 400 = 0.5.
            val boxes = boxesModels.mapNotNull { box ->
                val page = pageModels.firstOrNull { it.pageNumber == box.pageNumber }

                page?.let {
                    box.copy(
                        bounds = RectF(
                            (page.offsetX + box.bounds.left * page.heightPx) / pagesWidth.toFloat(),
                            (box.bounds.top * page.extent) / pagesHeight.toFloat(),
                            (page.offsetX + box.bounds.right * page.heightPx) / pagesWidth.toFloat(),
                            (box.bounds.bottom * page.extent) / pagesHeight.toFloat()
                        )
                    )
                }
            }

            boxAdapter.boxModels = boxes

            // Blink effect
            runOnUiThread {
                startBoxBlink()
            }
        } else Log.w(TAG, "displayBoxes: width: $pagesWidth - height: $pagesHeight should be > 0")
    }

    override fun reset() {
        super.reset()

        // Null empties the box layer and also creates it through its lazy initializer before it is
        // added.
        boxModels = null
        addLayer(boxAdapter)

        pageModels = null
        // Also frees the tiles and empties the tile renderer's page list, which setting pageModels
        // to null alone does not do.
        setPdfPageModels(null)
        addLayer(tileAdapter)
    }

    fun setPdfPageModels(pageModels: List<PdfPage>?) {
        // Going through the property setter redraws the strip and projects the boxes again for the
        // new pages before the tile renderer receives them.
        this.pageModels = pageModels

        tileAdapter.release()
        // Tiles of the old pages are freed first, and a null list reaches the renderer as an empty
        // one.
        tileAdapter.pagePdfModels = pageModels ?: emptyList()
    }

    /**
     * Draws the tiles again, e.g. once the boxes or the current page changed.
     */
    fun refresh() {
        invalidate()
    }

    fun clearPages() {
        setPdfPageModels(null)
    }

    /**
     * Frees the rendered tiles of a strip that has left the screen; they render again when drawn.
     */
    fun release() {
        tileAdapter.release()
    }

    companion object {
        @JvmField
        val TAG: String = PagesView::class.java.simpleName
    }
}
