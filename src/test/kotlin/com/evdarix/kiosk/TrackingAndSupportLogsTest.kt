/*
 * Covers two things: the tracking manager, which forwards lifecycle, consent, event and push calls
 * to each registered service, and the support mail, which attaches the daily logs as a zip.
 * RecordingService writes every call it receives, prefixed with its name, into one shared list, so
 * the order across services can be asserted. The mail test lays out dated log files and creates
 * the context, which purges the old file. It then logs two entries, requests the mail and reads
 * the attachment back through the content resolver.
 */
package com.evdarix.kiosk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import com.evdarix.lib.mlkc.KC
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.dependencies.managers.tracking.IPushService
import com.evdarix.lib.mlkc.dependencies.managers.tracking.KCTrackingManager
import com.evdarix.lib.mlkc.dependencies.managers.tracking.KCTrackingService
import com.evdarix.lib.mlkc.model.consents.ConsentsType
import com.evdarix.lib.mlkc.utilities.general.KCSupportEmail
import com.evdarix.lib.mlkc.utilities.logger.FileLogger
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class TrackingAndSupportLogsTest {
    private val application: Application = RuntimeEnvironment.getApplication()

    /**
     * Polls the condition for up to 60 seconds, idling the main looper and sleeping 5 ms between
     * checks. On timeout it throws, naming what was awaited.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * The class is open so that the push service can extend it and add IPushService.
     */
    private open class RecordingService(val name: String, val calls: MutableList<String>) : KCTrackingService() {
        override fun init(application: Application) { calls += "$name init" }
        override fun onConsentsChanged(consentType: ConsentsType, newState: Boolean) { calls += "$name $consentType $newState" }
        override fun onStart(activity: Activity) { calls += "$name start" }
        override fun onStop(activity: Activity) { calls += "$name stop" }
        override fun onTrackEvent(event: Any) { calls += "$name event $event" }
    }

    @Test
    fun trackingManagerFansLifecycleConsentsEventsAndPushOutToItsServices() {
        val calls = mutableListOf<String>()
        val manager = KCTrackingManager(application)
        manager.addService(RecordingService("stats", calls))
        // Only this service implements IPushService, so the message and token lines come from it
        // alone.
        manager.addService(object : RecordingService("push", calls), IPushService {
            override fun onMessageReceived(message: Any): Boolean { calls += "push message $message"; return true }
            override fun onNewToken(token: String) { calls += "push token $token" }
        })
        val events = PublishSubject.create<Any>()
        // The activity is only built, not created; the manager receives it as an argument.
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        manager.init(application)
        manager.onConsentsChanged(ConsentsType.ANALYTICS, true)
        // The manager takes the events subject here; events emitted on it afterwards reach the
        // services.
        manager.onCreate(activity, events)
        manager.onStart(activity)
        events.onNext("opened")
        manager.onStop(activity)
        // This emission comes after onStop and is missing from the expected calls, so services
        // stop receiving events once the activity stops.
        events.onNext("after stop")
        // The manager returns true here, and so does the push service's handler.
        assertTrue(manager.onMessageReceived("hello"))
        manager.onNewToken("token-1")

        // Every call reaches the services in the order they were added, stats before push.
        assertEquals(listOf(
            "stats init", "push init", "stats ANALYTICS true", "push ANALYTICS true", "stats start", "push start",
            "stats event opened", "push event opened", "stats stop", "push stop", "push message hello", "push token token-1"
        ), calls)
    }

    @Test
    fun supportMailCarriesTheDailyLogsZippedAndOldLogsArePurged() {
        val logs = File(application.externalCacheDir, "logs").apply { mkdirs() }
        // Builds the daily log file name for a day counted back from now, with the date formatted
        // dd-MM-yyyy in the French locale.
        fun logName(daysAgo: Long) = "logs_of_${application.packageName}_" +
            SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE).format(Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo))) + ".txt"
        // The file from eight days ago is expected to be purged and the one from three days ago
        // kept. The zip later holds the three-day-old file and today's.
        File(logs, logName(8)).writeText("old\n")
        File(logs, logName(3)).writeText("recent\n")
        val activity = Robolectric.setupActivity(Activity::class.java)
        // Creating the context removes the eight-day-old log, which the assertion two lines down
        // checks.
        val context = KC<KCContext>(application) { activity }.context()
        val today = File(logs, logName(0))
        assertFalse(File(logs, logName(8)).exists())

        FileLogger.logToFile(FileLogger.LogType.INFO, """{"login":"reader","password":"secret","business":"b"}""")
        FileLogger.logToFile(FileLogger.LogType.INFO, """{"login":"reader","password":"secret"}""")
        // The test polls until today's file holds both INFO lines before requesting the mail, so
        // the zip includes them.
        await("the log entries") { today.readLines().count { "INFO" in it } == 2 }
        var ready: Intent? = null
        // The callback receives the mail intent, and a chooser is also started on the activity,
        // which is read next.
        KCSupportEmail.sendSupportEmail(context, "support@example.org", null, "Help", "Body", "\n--\nSignature", true) { ready = it }
        await("the mail intent") { ready != null }

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        val mail = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("support@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The signature is appended straight after the body text.
        assertEquals("Body\n--\nSignature", mail.getStringExtra(Intent.EXTRA_TEXT))
        // The app's file provider serves the attachment: it names the zip in the external cache.
        val attachment = application.contentResolver.query(mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!, null, null, null, null)!!
            .use { it.moveToFirst(); File(application.externalCacheDir, it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))) }
        val zipped = mutableMapOf<String, String>()
        // Reads each zip entry in full into a map from entry name to text.
        ZipInputStream(attachment.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { zipped[it.name] = zip.readBytes().decodeToString() }
        }
        assertEquals(setOf(logName(3), logName(0)), zipped.keys)
        val entry = zipped.getValue(logName(0))
        // The password value is replaced with asterisks while the other fields stay as logged. The
        // next line requires that the secret text appears nowhere in the entry.
        assertTrue(entry, entry.contains("INFO :: {\"login\":\"reader\",\"password\":\"**************\",\"business\""))
        assertFalse(entry.contains("secret"))
    }
}
