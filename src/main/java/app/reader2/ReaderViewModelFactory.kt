/*
 * Builds a ReaderViewModel from the given box and provider, whatever modelClass is requested, and
 * casts it to T.
 */
package app.reader2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.belrovel.onereader.data.product.HTMLBox

@Suppress("UNCHECKED_CAST")
class ReaderViewModelFactory(
    private val htmlBox: HTMLBox,
    private val decompressProvider: HtmlFileDecompressProvider
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReaderViewModel(htmlBox, decompressProvider) as T
    }
}
