/*
 * Every call answers through callbacks instead of a return value: results go to the success lambda
 * and failures to the error lambda. getProduct fails with a ReaderError, while the others fail
 * with a Throwable. The boxes and PDF callbacks also receive a page number beside their result.
 */
package co.belrovel.onereader.repository

import android.net.Uri
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.error.ReaderError
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.product.Product
import java.io.InputStream

/**
 * Where the reader gets an issue's data: the product, its articles, the boxes and the page files.
 */
interface ProductRepository {
    fun getProduct(onSuccessListener: (product: Product) -> Unit, onErrorListener: ((error: ReaderError) -> Unit))

    fun getAllArticles(onSuccessListener: ((articleList: List<IArticle>) -> Unit), onErrorListener: ((error: Throwable) -> Unit))

    /**
     * The page number passed to onSuccessListener lets a caller with several pages in flight match
     * each box list to its page.
     */
    fun getBoxes(pageNumber: Int, onSuccessListener: ((boxList: List<Box>, pageNumber: Int) -> Unit), onErrorListener: ((error: Throwable) -> Unit))

    fun getResourcePDF(pageNumber: Int, onSuccessListener: (resourceStream: InputStream, numPage: Int) -> Unit, onErrorListener: ((error: Throwable) -> Unit))

    fun getResourceThumbnailUri(pageNumber: Int, onSuccessListener: (resourceUri: Uri) -> Unit, onErrorListener: ((error: Throwable) -> Unit))

    fun getResourceLDUri(pageNumber: Int, onSuccessListener: (resourceUri: Uri) -> Unit, onErrorListener: ((error: Throwable) -> Unit))
}
