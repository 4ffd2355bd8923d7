/*
 * Contract for rendering document pages and thumbnails as bitmaps and for loading article images,
 * page boxes and page data; results arrive asynchronously through a UiCancellableTask or through
 * success and error callbacks.
 */
package app.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import co.belrovel.onereader.data.article.ArticleImage
import co.belrovel.onereader.data.product.Box
import app.page.PageData

interface PageRenderer {

    fun isReady(): Boolean
    fun isAvailable(): Boolean
    fun renderPage(
        context: Context,
        pageNumber: Int,
        targetSize: Size?,
        uiCancellableTask: UiCancellableTask<Bitmap>
    )

    fun renderThumbnail(
        context: Context,
        pageNumber: Int,
        targetSize: Size?,
        uiCancellableTask: UiCancellableTask<Bitmap>
    )

    fun loadArticleImage(
        articleImage: ArticleImage,
        context: Context,
        uiCancellableTask: UiCancellableTask<String>,
    )

    fun getBoxes(
        pageNumber: Int,
        onSuccessListener: (List<Box>, Int) -> Unit,
        onErrorListener: (Throwable) -> Unit
    )

    fun loadPage(
        pageNumber: Int,
        onSuccessListener: (PageData) -> Unit,
        onErrorListener: (Throwable) -> Unit
    )

    /**
     * Unlike the other members, this returns its Bitmap directly rather than through a callback;
     * visibleZone defaults to null and both translations default to zero.
     */
    fun getRessourcePdf(
        bitmap: Bitmap,
        filename: String,
        pageIndex: Int,
        pageSize: Size,
        visibleZone: Rect? = null,
        transX: Int = 0,
        transY: Int = 0
    ): Bitmap
}
