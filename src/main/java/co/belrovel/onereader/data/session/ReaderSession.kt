/*
 * Holds the product repository, settings, optional listener, file store and page renderer used by
 * one reader session, and on creation passes the screen density to every ArticleImageType value.
 */
package co.belrovel.onereader.data.session

import android.content.Context
import app.pdf.FileCache
import app.pdf.FileStore
import app.pdf.PageRenderer
import app.pdf.PdfPageCache
import co.belrovel.onereader.data.article.ArticleImageType
import co.belrovel.onereader.repository.ProductRepository

/**
 * The renderer's default is built from the settings, product repository and file store, so those
 * parameters must stay declared before it.
 */
class ReaderSession(
    context: Context,
    val productRepository: ProductRepository,
    val readerSettings: ReaderSettings = ReaderSettings(),
    val readerListener: ReaderListener? = null,
    val fileRepository: FileStore = FileCache(context.applicationContext),
    val assetsRepository: PageRenderer = PdfPageCache(readerSettings, productRepository, fileRepository),
) {
    init {
        val displayScale = context.resources.displayMetrics.density
        // Enum constants are shared, so each new session applies the density to them again.
        ArticleImageType.values().onEach { it.applyDensity(displayScale) }
    }
}
