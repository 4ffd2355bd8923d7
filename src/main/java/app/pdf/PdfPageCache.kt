/*
 * Supplies page content for a reader. It renders one PDF page into a caller-supplied bitmap and
 * maps page numbers to downloaded PDF files. It also forwards thumbnail, low-resolution page, box
 * and article-image requests to the repository, the file store or Glide. loadPage runs
 * resolvePageFile on a background thread. That step reuses the path stored in pages, or fetches
 * the PDF, writes it under a random name ending in "#" plus the page index, and records the path.
 * Results reach callers through lambdas or UiCancellableTask, which posts to the UI thread.
 */
package app.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import android.util.Size
import co.belrovel.onereader.data.article.ArticleImage
import co.belrovel.onereader.data.error.PdfPageNotFoundException
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.repository.ProductRepository
import co.belrovel.onereader.utils.runOnBGThread
import co.belrovel.onereader.utils.runOnUiThread
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.animation.openFileDescriptor
import app.animation.renderPage
import app.page.PageData
import java.io.File
import java.util.UUID
import kotlin.math.max

class PdfPageCache(
    private val settings: ReaderSettings,
    private val repository: ProductRepository,
    private val files: FileStore,
) : PageRenderer {
    /**
     * Holds absolute paths of written PDF files keyed by page number. Only resolvePageFile adds
     * entries, and nothing here removes them.
     */
    private val pages = mutableMapOf<Int, String>() // pageNumber, pdfFilename

    /**
     * Returns the integer after the last '#', or -1 when there is no '#', the '#' is the final
     * character, or the suffix is not a number. For example, "f#4" gives 4, while "f#" and "f#x"
     * give -1.
     */
    private fun parsePageIndex(filename: String): Int {
        return filename
            .let { filename.lastIndexOf('#').takeIf { it >= 0 && it < filename.length - 1 } }
            ?.run { filename.substring(this + 1) }
            ?.toIntOrNull() ?: -1
    }

    /**
     * Only one call at a time runs on this instance. It throws Error when the file cannot be
     * opened or pageNumber is outside 0 until pageCount, draws into the given bitmap, and returns
     * that same bitmap.
     */
    @Synchronized
    override fun getRessourcePdf(bitmap: Bitmap, filename: String, pageNumber: Int, targetSize: Size, visibleRect: Rect?, x: Int, y: Int): Bitmap {
        val height = targetSize.height
        val width = targetSize.width

        val descriptor = openFileDescriptor(filename)
            ?: throw Error("getBitmapFromPdf: filename: $filename doesn't exist in cache")
        PdfRenderer(descriptor).use { renderer ->
            if (pageNumber < 0 || pageNumber >= renderer.pageCount) {
                throw Error("getBitmapFromPdf: pageNumber: $pageNumber out of index")
            }
            renderer.openPage(pageNumber).use { page ->
                // Zoom
                val dA = width / page.width.toFloat()
                val dB = height / page.height.toFloat()
                // Taking the larger ratio makes the page cover the target, so one side may
                // overflow. For a 500x800 page and a 1000x1000 target, the ratios are 2 and 1.25,
                // so the scale is 2 and the scaled height of 1600 exceeds 1000.
                val scale = max(dA, dB)
                // Matrix
                val pathMatrix = Matrix()
                pathMatrix.setScale(scale, scale)

                if (visibleRect != null) {
                    // The translation comes after the scale, so visibleRect is in scaled
                    // coordinates; its top-left corner lands at (x, y) in the bitmap.
                    pathMatrix.postTranslate(
                        (-visibleRect.left + x).toFloat(),
                        (-visibleRect.top + y).toFloat()
                    )
                }

                page.renderPage(bitmap, transform = pathMatrix)
            }
        }

        return bitmap
    }

    override fun loadPage(pageNumber: Int, onSuccessListener: (p: PageData) -> Unit, onErrorListener: (throwable: Throwable) -> Unit) {
        // Resolving may download and write a file, so it runs off the UI thread. Errors are posted
        // to the UI thread, but success is delivered on whichever thread resolvePageFile calls
        // back on.
        runOnBGThread {
            resolvePageFile(
                pageNumber = pageNumber,
                onSuccessListener = { filename, i -> onSuccessListener(PageData(filename, i)) },
                onErrorListener = { throwable ->
                    runOnUiThread { onErrorListener(throwable) }
                }
            )
        }
    }

    override fun renderThumbnail(context: Context, pageNumber: Int, size: Size?, uiCancellableTask: UiCancellableTask<Bitmap>) {
        repository.getResourceThumbnailUri(pageNumber, { thumbnailUri ->
            files.loadBitmap(context, thumbnailUri, size, uiCancellableTask)
        }, { throwable ->
            uiCancellableTask.notifyFailure(throwable)
        })
    }

    override fun loadArticleImage(articleImage: ArticleImage, context: Context, uiCancellableTask: UiCancellableTask<String>) {
        val localPath = articleImage.localPath
        val serverPath = articleImage.serverPath

        // An existing local file is reported as is, with no network request.
        if (localPath != null && File(localPath).exists()) {
            uiCancellableTask.notifySuccess(localPath)
        } else if (serverPath != null) {
            // Raw downloaded data is kept in Glide's disk cache. On success the server path is
            // reported rather than a local file.
            Glide.with(context)
                .load(serverPath)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(
                    object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            uiCancellableTask.notifyFailure(e ?: Throwable("error while downloading image"))

                            // Returning false lets Glide go on with its usual failure handling
                            // after the task is notified.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            if (resource is BitmapDrawable) {
                                uiCancellableTask.notifySuccess(serverPath)
                            } else {
                                uiCancellableTask.notifyFailure(Throwable("downloaded image is not a bitmap"))
                            }
                            // Returning true tells Glide the result is handled, so it is not
                            // passed on to a target.
                            return true
                        }
                    }
                )
                .submit()
        } else {
            uiCancellableTask.notifyFailure(Throwable("localPath and serverPath are null"))
        }
    }

    override fun isAvailable(): Boolean {
        // Availability depends only on the debugBoxes setting.
        return settings.debugBoxes
    }

    private fun resolvePageFile(pageNumber: Int, onSuccessListener: (filename: String, index: Int) -> Unit, onErrorListener: (throwable: Throwable) -> Unit) {
        // A stored path is reused without a download. If its index cannot be parsed, the caller
        // gets PdfPageNotFoundException and no refetch happens.
        pages[pageNumber]?.let { path ->
            parsePageIndex(path).let { index ->
                when (index >= 0) {
                    true -> onSuccessListener(path, index)
                    else -> onErrorListener(PdfPageNotFoundException())
                }
            }
        } ?: repository.getResourcePDF(pageNumber, { pdfInputStream, pdfNumber ->
            val pdfFilename = "${UUID.randomUUID()}#${pdfNumber - 1}" // page number to page index
            val result = files.writeFile(pdfInputStream, pdfFilename)
            // The path is stored before the callback, so later requests for this page skip the
            // repository.
            pages[pageNumber] = result.absolutePath
            onSuccessListener(result.absolutePath, pdfNumber - 1) // page number to page index
        }, { throwable ->
            onErrorListener(throwable)
        })
    }

    override fun renderPage(context: Context, pageNumber: Int, size: Size?, uiCancellableTask: UiCancellableTask<Bitmap>) {
        repository.getResourceLDUri(pageNumber, { ldUri ->
            files.loadBitmap(context, ldUri, size, uiCancellableTask)
        }, { throwable ->
            uiCancellableTask.notifyFailure(throwable)
        })
    }

    override fun isReady(): Boolean {
        // Readiness depends only on the long-press-on-articles setting.
        return settings.shouldEnableLongPressOnArticles
    }

    override fun getBoxes(
        pageNumber: Int,
        onSuccessListener: (boxes: List<Box>, pageNumber: Int) -> Unit,
        onErrorListener: (throwable: Throwable) -> Unit
    ) {
        repository.getBoxes(pageNumber, onSuccessListener, onErrorListener)
    }
}
