/*
 * Holds the reader's load state for one HTML box. Construction starts extraction at once and
 * publishes loading, then either error, when no directory comes back, or success carrying the
 * directory. As a ViewModel it survives fragment recreation, so extraction starts once per model.
 */
package app.reader2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.belrovel.onereader.data.product.HTMLBox
import java.io.File

class ReaderViewModel(
    private val htmlBox: HTMLBox,
    private val decompressProvider: HtmlFileDecompressProvider
) : ViewModel() {
    private val mutableState: MutableLiveData<ViewState> = MutableLiveData()
    val state: LiveData<ViewState> = mutableState

    init {
        loadHtmlFile()
    }

    private fun loadHtmlFile() {
        // Set before extraction starts, so an observer sees loading until the callback arrives.
        mutableState.value = ViewState.LoadingState
        decompressProvider.decompressAsync(htmlBox) { file ->
            if (file == null) {
                mutableState.value = ViewState.ErrorState
            } else {
                mutableState.value = ViewState.SUCCESS(file)
            }
        }
    }

    sealed class ViewState {
        object LoadingState : ViewState()
        object ErrorState : ViewState()
        data class SUCCESS(val htmlFile: File) : ViewState()
    }
}
