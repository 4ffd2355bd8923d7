/*
 * Builds a ReaderViewModel for the given session id whatever class is requested, with an unchecked
 * cast to T.
 */
package reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ReaderViewModelFactory(private val readerSessionId: String) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReaderViewModel(readerSessionId) as T
    }
}
