/*
 * Builds an ArticleListViewModel from the session id, starting position and preferences it holds.
 */
package app.reader

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ArticleListViewModelFactory(
    private val readerSessionId: String,
    private val currentPosition: Int,
    private val sharedPreferences: SharedPreferences
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked, so requesting another ViewModel class fails only where the result is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ArticleListViewModel(
            readerSessionId,
            currentPosition,
            sharedPreferences
        ) as T
    }

}
