/*
 * Shows one group of pages side by side in a zoomable page view inside a RecyclerView row.
 * bindPages first starts a new session and draws a flat-colour placeholder as wide as all the
 * pages together. It then starts three background loads: raster page bitmaps, PDF page models and
 * highlight boxes. Each load counts its per-page callbacks and calls its finish listener once
 * every page has reported, whether it succeeded or failed. A random session token is checked
 * before and after each load, so results from an earlier bind are dropped once the holder has been
 * rebound.
 */
package app.reader.page

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Size
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.animation.hideGone
import app.animation.makeVisible
import app.animation.toRectF
import app.article.highlight.BoxModel
import app.binding.PageItemBinding
import app.pdf.PageRenderer
import app.pdf.UiCancellableTask
import co.belrovel.onereader.R
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.product.Page
import co.belrovel.onereader.repository.BaseListener
import co.belrovel.onereader.utils.runOnBGThread
import co.belrovel.onereader.utils.runOnUiThread
import pagemodel.PageBitmap
import pagemodel.PageModel
import pagemodel.PdfPage
import java.util.UUID

open class PageViewHolder2(
    view: View,
    private val onViewClickListener: () -> Unit,
    private val onEnrichmentClicked: (Box) -> Unit,
    private val shouldEnableLongPress: Boolean,
    assetsRepository: PageRenderer
) : RecyclerView.ViewHolder(view) {

    companion object {
        private val TAG = PageViewHolder2::class.java.simpleName
    }

    private val binding = PageItemBinding.bind(view)

    /**
     * Set only by drawPlaceholderBitmap; it keeps the most recent placeholder.
     */
    private var pageBitmap: Bitmap? = null
    /**
     * Replaced on every bindPages call; loaders compare the token they captured against this value
     * to tell whether their work is still wanted.
     */
    private var sessionId: String = ""

    /**
     * Assigned in init and also handed to the page view, so the holder and the view share one
     * renderer.
     */
    private val assetsRepository: PageRenderer

    init {
        with(binding) {
            pageImage.apply {
                transitionName = "oneReaderImageTransition"
                maxZoom = 5f
                // Qualified: inside apply the bare names are the view's own properties.
                this.onViewClickListener = this@PageViewHolder2.onViewClickListener
                this.onEnrichmentClicked = this@PageViewHolder2.onEnrichmentClicked
                this.shouldEnableLongPress = this@PageViewHolder2.shouldEnableLongPress
                this.assetsRepository = assetsRepository
            }
        }

        this.assetsRepository = assetsRepository
    }

    fun drawPlaceholderBitmap(pages: List<Page>, tokenId: String) {
        // Shorter side of the view, floored at 500: a 1080x1920 view gives 1080, and a view not
        // yet measured (0x0) gives 500.
        val height = maxOf(500, minOf(binding.pageImage.width, binding.pageImage.height)) // Make sure we use at least 500
        // Sums each page's truncated height*ratio, e.g. height 1080 with ratios 0.7 and 0.75 gives
        // 756 + 810 = 1566. The return inside the fold leaves the whole method, so a stale session
        // draws nothing.
        val width = pages.fold(0) { width, page ->
            if (!isSessionCurrent(tokenId)) return
            (height * page.ratio).toInt() + width
        }

        val pageBitmap = createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(pageBitmap).apply {
            drawColor(ContextCompat.getColor(itemView.context, R.color.or_page_view_holder_color))
        }

        this.pageBitmap = pageBitmap
        showBitmap(pageBitmap)
    }

    fun loadPageImages(pages: List<Page>, tokenId: String, finishListener: (List<PageBitmap>) -> Unit) {
        // Results go into slots by page position, so the order matches the input even when render
        // callbacks arrive out of order.
        val pageBitmaps: Array<PageBitmap?> = arrayOfNulls<PageBitmap?>(pages.size)
        val height = maxOf(500, minOf(binding.pageImage.width, binding.pageImage.height)) // Make sure we use at least 500

        var finishedCount = 0
        // Fires the listener only when the callback count reaches pages.size. Failed pages leave
        // null slots, which filterNotNull drops before layout, so the listener can receive fewer
        // pages than were asked for.
        fun onFinish(): List<PageBitmap>? {
            finishedCount++

            return pageBitmaps.takeIf {
                (finishedCount == pages.size)
            }?.toList()?.filterNotNull()?.run {
                layoutPageModels(this)
                finishListener(this)
                this
            }
        }

        // The early return stops further requests when a newer bind has started, but pages already
        // requested still call back; the count then never reaches pages.size, so no listener
        // fires.
        pages.forEachIndexed { index, page ->
            if (!isSessionCurrent(tokenId)) return
            // Same height for every page, so pages differ only in width, which follows each page's
            // ratio.
            val width = (height * page.ratio).toInt()

            assetsRepository.renderPage(itemView.context, page.number, Size(width, height), UiCancellableTask(object : BaseListener<Bitmap> {
                override fun onSuccessListener(result: Bitmap) {
                    super.onSuccessListener(result)
                    // Stores the bitmap's actual pixel size, not the requested Size.
                    pageBitmaps[index] = PageBitmap(page.number, page.ratio, result.width, result.height, bitmap = result)
                    onFinish()
                }

                // A failure still counts toward the total, so one bad page does not stall the
                // batch.
                override fun onFailure(throwable: Throwable) {
                    super.onFailure(throwable)
                    throwable.printStackTrace()
                    onFinish()
                }
            }))
        }
    }

    fun loadPdfPages(
        pages: List<Page>,
        tokenId: String,
        destSize: Size,
        finishListener: (List<PdfPage>) -> Unit
    ) {
        val pdfPages = arrayOfNulls<PdfPage>(pages.size)
        // Uses the larger side of destSize with no floor, so PDF pages can be sized differently
        // from the raster bitmaps of loadPageImages.
        val height = maxOf(destSize.width, destSize.height)
        var finishedCount = 0

        fun onFinish(): List<PdfPage>? {
            finishedCount++

            return pdfPages.takeIf {
                (finishedCount == pages.size)
            }?.toList()?.filterNotNull()?.run {
                layoutPageModels(this)
                finishListener(this)
                this
            }
        }

        pages.forEachIndexed { index, page ->
            if (!isSessionCurrent(tokenId)) return

            assetsRepository.loadPage(page.number,
                { pdfModel ->
                    val imgWidth : Int = (height * page.ratio).toInt()
                    val bgColor : Int = ContextCompat.getColor(itemView.context, R.color.or_page_background)

                    // The bitmap is filled with the page background colour first, then passed to
                    // getRessourcePdf, which returns the bitmap stored for the page.
                    val emptyViewBitmap = createBitmap(imgWidth, height)
                    emptyViewBitmap.eraseColor(bgColor)
                    val ressourceBitmap    = assetsRepository.getRessourcePdf(emptyViewBitmap, pdfModel.document, pdfModel.pageIndex, Size(imgWidth, height))

                    pdfPages[index] = PdfPage(pdfModel.document, pdfModel.pageIndex, page.number, page.ratio, imgWidth, height, bitmap = ressourceBitmap)
                    onFinish()
                },
                {
                    it.printStackTrace()
                    onFinish()
                }
            )
        }
    }

    fun invalidatePages() {
        runOnUiThread { binding.pageImage.refresh() }
    }

    /**
     * Boxes are gathered into one flat list in arrival order, tagged with the page number the
     * repository reports, and are not offset by layoutPageModels.
     */
    fun loadBoxes(pages: List<Page>, tokenId: String, finishListener: (List<BoxModel>) -> Unit) {
        val boxModels = mutableListOf<BoxModel>()
        var finishedCount = 0

        fun onFinish(): List<BoxModel>? {
            finishedCount++

            return boxModels.takeIf {
                (finishedCount == pages.size)
            }?.run {
                finishListener(this)
                this
            }
        }

        pages.forEach { page ->
            if (!isSessionCurrent(tokenId)) return

            assetsRepository.getBoxes(page.number, { boxes, pageNumber ->
                val data = boxes.map { BoxModel(it, it.toRectF(), pageNumber, ContextCompat.getColor(itemView.context, R.color.or_box_color)) }
                boxModels.addAll(data)
                onFinish()
            }, {
                it.printStackTrace()
                onFinish()
            })
        }
    }

    fun showBitmap(bitmap: Bitmap?) {
        // A null bitmap is ignored and leaves the current image in place.
        bitmap?.let(binding.pageImage::setImageBitmap)
    }

    fun bindPages(pages: List<Page>) {
        // A fresh UUID makes every token captured by earlier binds stale, so their late results
        // are discarded.
        sessionId = newSessionId()
        val tokenId = sessionId

        setProgressVisible(true)

        // The sizes taken from pageImage are only meaningful after layout; otherwise the same work
        // waits for the next layout pass.
        if (ViewCompat.isLaidOut(itemView) && !itemView.isLayoutRequested) {
            binding.pageImage.apply {
                reset()
                clearPages()
            }

            drawPlaceholderBitmap(pages, tokenId)

            // The session is checked again when loading ends, because a rebind can happen while
            // pages are rendering; the UI update is then posted to the main thread.
            runOnBGThread { loadPageImages(pages, tokenId) { pages ->
                if(!isSessionCurrent(tokenId))return@loadPageImages
                runOnUiThread {
                    setProgressVisible(false)
                    binding.pageImage.pageModels = pages
                }
            } }

            runOnBGThread { loadPdfPages(pages, tokenId, Size(binding.pageImage.width, binding.pageImage.height)) { pages ->
                if(!isSessionCurrent(tokenId))return@loadPdfPages
                runOnUiThread {
                    setProgressVisible(false)
                    binding.pageImage.setPdfPageModels(pages)
                }
            } }

            // Boxes are set on the view, then invalidatePages posts a refresh so the view redraws
            // with them.
            runOnBGThread { loadBoxes(pages, tokenId) {
                if(!isSessionCurrent(tokenId))return@loadBoxes
                binding.pageImage.boxModels = it
                invalidatePages()
            } }
        } else {
            itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so this listener runs once per bind, not on every later layout
                    // change.
                    view.removeOnLayoutChangeListener(this)

                    binding.pageImage.apply {
                        reset()
                        clearPages()
                    }

                    drawPlaceholderBitmap(pages, tokenId)

                    runOnBGThread { loadPageImages(pages, tokenId) { pages ->
                        if(!isSessionCurrent(tokenId))return@loadPageImages
                        runOnUiThread {
                            setProgressVisible(false)
                            binding.pageImage.pageModels = pages
                        }
                    } }

                    runOnBGThread { loadPdfPages(pages, tokenId, Size(binding.pageImage.width, binding.pageImage.height)) { pages ->
                        if(!isSessionCurrent(tokenId))return@loadPdfPages
                        runOnUiThread {
                            setProgressVisible(false)
                            binding.pageImage.setPdfPageModels(pages)
                        }
                    } }

                    runOnBGThread { loadBoxes(pages, tokenId) {
                        if(!isSessionCurrent(tokenId))return@loadBoxes
                        binding.pageImage.boxModels = it
                        invalidatePages()
                    } }
                }
            })
        }
    }

    /**
     * Posts to the UI thread, so background callbacks may call it directly.
     */
    fun setProgressVisible(isVisible: Boolean) {
        runOnUiThread {
            if (isVisible) {
                binding.progressBar.makeVisible()
            } else {
                binding.progressBar.hideGone()
            }
        }
    }

    /**
     * Shifts each model by the sum of the widths of the models before it: widths 756 and 810 give
     * offsets 0 and 756, which places the pages in a row.
     */
    fun layoutPageModels(pageModels: List<PageModel>) {
        pageModels.fold(0) { offset, pageModel ->
            pageModel.applyOffset(offset)
            pageModel.pageWidth() + offset
        }
    }

    /**
     * Plain string equality against the token set by the latest bindPages call.
     */
    fun isSessionCurrent(sessionId: String) = this.sessionId == sessionId

    fun newSessionId() = UUID.randomUUID().toString()

    fun recycle() {}

    /**
     * Delegates to the page view, which owns the page models that were set on it.
     */
    fun releasePages() {
        binding.pageImage.release()
    }
}
