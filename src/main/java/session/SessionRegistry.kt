/*
 * Keeps reader sessions in memory under random UUID keys: register returns the key, getSession
 * throws NotFoundException for unknown keys, and close removes the session and closes its file
 * repository.
 */
package session

import android.content.res.Resources
import co.belrovel.onereader.data.session.ReaderSession
import java.util.UUID

object SessionRegistry {

    val tag: String = SessionRegistry::class.java.simpleName

    private val sessions = mutableMapOf<String, ReaderSession>()

    fun getSession(id: String): ReaderSession =
        sessions[id] ?: throw Resources.NotFoundException()

    fun register(readerSession: ReaderSession): String = UUID.randomUUID().toString().apply {
        sessions[this] = readerSession
    }

    fun close(id: String) {
        sessions.remove(id)?.fileRepository?.close()
    }
}
