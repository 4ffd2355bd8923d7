/*
 * Builds the list of tutorial screens for one reader session once, at creation, and exposes it
 * read-only as LiveData. The session is looked up lazily by id, and init is the first place that
 * touches it. After filling the list, init tells the session's listener, if one is set, that the
 * tutorial was opened.
 */
package reader.tutorial

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.belrovel.onereader.data.session.ReaderSession
import co.belrovel.onereader.data.tutorial.Tutorials
import session.SessionRegistry

class TutorialViewModel(private val readerSessionId: String) : ViewModel() {

    val session: ReaderSession by lazy {
        SessionRegistry.getSession(readerSessionId)
    }

    private val tutorials = MutableLiveData<ArrayList<Tutorials>>()
    fun getTutorials(): LiveData<ArrayList<Tutorials>> { return tutorials }

    init {
        // List tutorial screens
        val experimentalTutorials = Tutorials.values().toCollection(ArrayList())
        // SHARE stays only when both bookmarking and sharing are enabled in the session's
        // settings.
        if (!session.readerSettings.bookmarkEnabled || !session.readerSettings.shareEnabled) {
            experimentalTutorials.remove(Tutorials.SHARE)
        }
        tutorials.value = experimentalTutorials

        // Broadcast tutorial follow-up display
        session.readerListener?.onTutorialOpened()
    }
}
