/*
 * Passes a reader session through an Intent as a string id extra; putReaderSession registers the
 * session and stores its id, which getReaderSessionId reads back.
 */
package app.reader.util

import android.content.Intent
import co.belrovel.onereader.data.session.ReaderSession
import session.SessionRegistry

private const val READER_SESSION_ID_KEY: String = "READER_SESSION_ID_KEY"

fun Intent.putReaderSession(readerSession: ReaderSession): Intent {
    val sessionId = SessionRegistry.register(readerSession)
    return putReaderSessionId(sessionId)
}

fun Intent.putReaderSessionId(readerSessionId: String): Intent {
    putExtra(READER_SESSION_ID_KEY, readerSessionId)
    return this
}

fun Intent.getReaderSessionId(): String {
    // Fails with IllegalArgumentException if no id was attached.
    require(hasExtra(READER_SESSION_ID_KEY)) {
        "No reader session id attach to the intent"
    }
    return getStringExtra(READER_SESSION_ID_KEY)!!
}
