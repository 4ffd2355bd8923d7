/*
 * Gives ViewModelProvider a TutorialViewModel bound to one session id, whatever class is
 * requested.
 */
package reader.tutorial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TutorialViewModelFactory(private val readerSessionId: String) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return (TutorialViewModel(readerSessionId)) as T
    }
}
