/*
 * Builds SummaryViewModel instances for ViewModelProvider by passing its five constructor values
 * straight through. create ignores modelClass and always returns a SummaryViewModel, cast
 * unchecked to T.
 */
package summary

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.pdf.PageRenderer

class SummaryViewModelFactory(
    private val readerSessionId: String,
    private val assetsRepository: PageRenderer,
    private val sharedPreferences: SharedPreferences,
    private val isOpenedFromArticles: Boolean,
    private val noFilterRubricTitle: String
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SummaryViewModel(
            readerSessionId,
            assetsRepository,
            sharedPreferences,
            isOpenedFromArticles,
            noFilterRubricTitle
        ) as T
}
