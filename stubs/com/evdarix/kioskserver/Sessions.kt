// Part of the kiosk platform server stand-in (see KioskServer): the V5 tokens it has handed out,
// kept in memory. A session belongs to a device (by device id) or to a member (by mid).
package com.evdarix.kioskserver

import java.util.UUID

class Sessions(private val lifetimeSeconds: Long) {

    class Session(val subject: String, val isMember: Boolean, val accessToken: String, val refreshToken: String, val expiresAt: Long)

    private val sessions = mutableListOf<Session>()

    @Synchronized
    fun open(subject: String, isMember: Boolean): Session =
        Session(subject, isMember, UUID.randomUUID().toString(), UUID.randomUUID().toString(), System.currentTimeMillis() + lifetimeSeconds * 1000)
            .also { sessions.add(it) }

    /** A new session for the refresh token's owner, which replaces the old one; null when unknown. */
    @Synchronized
    fun refresh(refreshToken: String?): Session? =
        sessions.firstOrNull { it.refreshToken == refreshToken }?.let { old ->
            sessions.remove(old)
            open(old.subject, old.isMember)
        }

    /** The live session of an "Authorization: Bearer <token>" header. */
    @Synchronized
    fun find(authorization: String?): Session? = sessions.firstOrNull {
        authorization == "Bearer ${it.accessToken}" && it.expiresAt > System.currentTimeMillis()
    }

    @Synchronized
    fun closeMember(mid: String) {
        sessions.removeAll { it.isMember && it.subject == mid }
    }

    /** The token endpoint's answer (AuthTokenResponse). */
    fun tokenJson(session: Session) = mapOf(
        "access_token" to session.accessToken, "refresh_token" to session.refreshToken,
        "expires_in" to lifetimeSeconds, "token_type" to "Bearer"
    )

    /** A login redirect's fragment, as the app reads it back. */
    fun fragment(session: Session, state: String?) =
        "access_token=${session.accessToken}&refresh_token=${session.refreshToken}&expires_in=$lifetimeSeconds&state=${state.orEmpty()}"
}
