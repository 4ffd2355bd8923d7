package com.evdarix.lib.mlkc.dependencies.managers.tracking

/**
 * A service that is handed the push messages and the push token.
 */
interface IPushService {
    /**
     * True when the service took the message.
     */
    fun onMessageReceived(message: Any): Boolean
    fun onNewToken(token: String)
}
