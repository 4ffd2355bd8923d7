/*
 * Builds an ArticleDetailViewModel from the session id, starting article and preferences it holds.
 */
package app.reader

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.belrovel.onereader.data.article.IArticle

class ArticleDetailViewModelFactory(
    private val readerSessionId: String,
    private val currentArticle: IArticle?,
    private val sharedPreferences: SharedPreferences
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked: asking for any other ViewModel class still returns this type and
     * fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ArticleDetailViewModel(
            readerSessionId,
            currentArticle,
            sharedPreferences
        ) as T
    }

}
