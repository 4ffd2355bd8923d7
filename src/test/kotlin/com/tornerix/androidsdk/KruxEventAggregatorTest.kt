/*
 * Checks that the analytics SDK sends page views and events to the endpoints of a config it
 * fetches, and checks its config parsing and its token and host rules. The first test serves the
 * config from a local KioskServer, named through a JVM-wide system property, and reads back the
 * requests that server recorded. The config test depends on QueueSettings being a singleton that
 * outlives each parse, so the second parse still sees the queue size the first one set.
 */
package com.tornerix.androidsdk

import android.os.Bundle
import com.evdarix.kioskserver.KioskServer
import com.tornerix.androidsdk.aggregator.AggregatorCore
import com.tornerix.androidsdk.aggregator.KruxEventAggregator
import com.tornerix.androidsdk.aggregator.QueueSettings
import com.tornerix.androidsdk.config.ConfigParser
import com.tornerix.androidsdk.g.KruxLogger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KruxEventAggregatorTest {

    /**
     * Builds a Bundle holding each pair as a string extra, so both page-view bundles and event
     * bundles can be written inline.
     */
    private fun bundle(vararg entries: Pair<String, String>) = Bundle().apply { entries.forEach { putString(it.first, it.second) } }

    @Test
    fun sendsPageViewsAndEventsToTheEndpointsOfTheFetchedConfig() {
        val server = KioskServer().start()
        // a new process: the program's tests in this JVM leave their page views queued in the SDK's singleton
        AggregatorCore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Set before initialize so the SDK fetches its config from the local server; being
        // JVM-wide, it is cleared in finally even when an assertion fails.
        System.setProperty(AggregatorCore.CONFIG_URL_PROPERTY, server.krux.configUrl())
        try {
            val publisher = server.data.krux.get("publisher").asString
            KruxEventAggregator.initialize(RuntimeEnvironment.getApplication(), publisher, null, false)
            // Both bundles end up in one request: the parameters asserted for the page view hold
            // the keys of the first and the user_id of the second.
            KruxEventAggregator.trackPageView("CRX_Journal_Android_Homepage",
                bundle("jel_action" to "Ouverture_app", "user_logged" to "1"), bundle("user_id" to "5f4dcc3b"))
            KruxEventAggregator.fireEvent("KYCBwe7r", bundle("action_type" to "Ouverture_app", "perimeter_type" to "App_Android"))
            // This id is expected to be dropped: had it been sent, it would be the last request
            // and would appear in the last two checked below.
            KruxEventAggregator.fireEvent("not a token", bundle("action_type" to "Login_OK"))
            // The assertions run right after close, so the tracked requests must have reached the
            // server by the time it returns.
            KruxEventAggregator.close()

            // No call above passes site_name, yet both requests carry it, so it comes from the
            // SDK's side.
            val site = "site_name" to "morning-press-android"
            assertEquals("${server.baseUrl}/krux/event", KruxEventAggregator.getEvent())
            // the events that earlier app starts in this process queued (the SDK is one per process) are sent first
            val requests = server.krux.requests.takeLast(2)
            // The page view goes to the pixel endpoint and the event to the event endpoint, in the
            // order they were made.
            assertEquals(listOf("pixel", "event"), requests.map { it.endpoint })
            assertEquals(mapOf("pubid" to publisher, site, "page" to "CRX_Journal_Android_Homepage",
                "jel_action" to "Ouverture_app", "user_logged" to "1", "user_id" to "5f4dcc3b"), requests[0].parameters)
            assertEquals(mapOf("pubid" to publisher, site, "event_id" to "KYCBwe7r",
                "action_type" to "Ouverture_app", "perimeter_type" to "App_Android"), requests[1].parameters)
        } finally {
            System.clearProperty(AggregatorCore.CONFIG_URL_PROPERTY)
            server.stop()
        }
    }

    @Test
    fun configParserAddsTheSchemeAndReadsTheQueueSizeAndFlags() {
        val config = ConfigParser.parse(JSONObject("""{"params": {"android_request_queue_size_kb": 12,
            "enable_config_polling": "TRUE", "consent_active": 1},
            "services": {"event": "//beacon.example.org/event.gif", "pixel": "http://pixel.example.org/p.gif"}}"""))!!
        assertEquals("https://beacon.example.org/event.gif", config.eventUrl)
        assertEquals("http://pixel.example.org/p.gif", config.pixelUrl)
        assertNull(config.transactionUrl)
        // The queue size is read from the QueueSettings singleton, not from the returned config.
        assertEquals(12, QueueSettings.getInstance().queueSizeKb)
        assertTrue(config.enableConfigPolling)
        // A numeric 1 does not count as true, while the string "TRUE" for polling does.
        assertFalse(config.consentActive)

        // A queue size that is no number keeps the size in force; the other keys are still read.
        val next = ConfigParser.parse(JSONObject("""{"params": {"android_request_queue_size_kb": "large"}, "site": {"name": "s"}}"""))!!
        // Still 12 from the first parse: the singleton kept it across calls.
        assertEquals(12, QueueSettings.getInstance().queueSizeKb)
        assertEquals("s", next.siteName)

        // A services value that is not an object makes the whole parse give null.
        assertNull(ConfigParser.parse(JSONObject("""{"services": "none"}""")))
    }

    @Test
    fun kruxLoggerAcceptsOnlyEventTokensAndKruxHosts() {
        // Eight letters pass; hyphens, underscores and ten characters are also accepted, while
        // seven characters, a dot or null are not.
        assertTrue(KruxLogger.isValidToken("KYCBwe7r"))
        assertTrue(KruxLogger.isValidToken("ab-cd_ef12"))
        assertFalse(KruxLogger.isValidToken("KYCBwe7"))
        assertFalse(KruxLogger.isValidToken("KYCBwe7r.x"))
        assertFalse(KruxLogger.isValidToken(null))

        // Matching ignores case, needs a label before krxd.net, rejects a label starting with a
        // hyphen and requires krxd.net at the very end.
        assertTrue(KruxLogger.isKruxDomain("Beacon.KRXD.net"))
        assertFalse(KruxLogger.isKruxDomain("krxd.net"))
        assertFalse(KruxLogger.isKruxDomain("-beacon.krxd.net"))
        assertFalse(KruxLogger.isKruxDomain("beacon.krxd.net.example.org"))
        assertFalse(KruxLogger.isKruxDomain("localhost"))
    }
}
