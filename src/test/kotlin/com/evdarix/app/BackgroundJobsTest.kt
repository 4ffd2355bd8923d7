package com.evdarix.app

import android.Manifest
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import androidx.core.app.JobIntentService
import androidx.preference.PreferenceManager
import com.batch.android.Batch
import com.evdarix.lib.mlkc.context.RequestContext
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.operations.standard.KCSendAnalyticsStatsOperation
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.core.events.KSEvent
import com.evdarix.mlks.module.tutorial.TutorialsFragment
import com.evdarix.mlks.utils.KSActionsUtils
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The background jobs from the program's start, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest : WithKioskServer() {

    @Before
    fun clearRecords() {
        // Realm only allows writes inside a transaction, so the wipe runs in one.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        server.core.pushRegistrations.clear()
        server.core.stats.clear()
        server.krux.requests.clear()
        server.ojdPings.clear()
        Batch.User.events.clear()
        // JobIntentService keeps its enqueuers (and their JobScheduler) in a static map, which outlives each test's application.
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun resetSchedulers() {
        // Undoes the computation scheduler swapped in by the stats test; otherwise later tests
        // would run their timers on a TestScheduler that nothing advances.
        RxJavaPlugins.reset()
    }

    @Test
    fun pushRegistrationSendsTheTokenToThePlatformAndSubscribesTheTopics() {
        val activity = launch().get()
        val application = activity.application
        // single also asserts that exactly one permission was requested.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertNotNull(application.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(application.getString(R.string.default_notification_channel_id)))
        // Launching only schedules the registration job; a null here means nothing was scheduled
        // and fails on the next line.
        val job = application.getSystemService(JobScheduler::class.java).getPendingJob(AppRegistrationIntentService.JOB_ID)
        assertEquals(AppRegistrationIntentService::class.java.name, job.service.className)

        // The job's work runs directly, on the test thread, rather than waiting for the scheduler
        // to start it.
        Robolectric.buildService(AppRegistrationIntentService::class.java).create().get().onHandleWork(Intent())
        val preferences = PreferenceManager.getDefaultSharedPreferences(application)
        awaitUntil("the token on the platform") { preferences.getBoolean(AppRegistrationIntentService.SENT_TOKEN_TO_SERVER, false) }

        // single proves exactly one registration reached the server; the @Before clear makes that
        // count this test's alone.
        val registration = server.core.pushRegistrations.single()
        val token = FirebaseMessaging.getInstance().getToken().getResult()
        assertEquals("google_play", registration.get("push_provider").asString)
        val kcContext = (application as KSApplication).kc.context()
        assertEquals(kcContext.settings.getDeviceId(kcContext), registration.get("device_id").asString)
        val params = registration.getAsJsonObject("params")
        assertEquals(token, params.get("token").asString)
        assertEquals(application.packageName, params.get("app_id").asString)
        assertEquals(token, KSActionsUtils.FIREBASE_TOKEN)
        assertEquals(setOf("global", "mlkc"), FirebaseMessaging.getInstance().topics)
    }

    @Test
    fun kruxTracksTheAppStartAndAFailedLoginOnThePlatformStandIn() {
        val activity = launch().get()
        // The page-view pixel and the event arrive in that order, and the destructuring takes only
        // the first two.
        awaitUntil("the app start on Krux") { server.krux.requests.size >= 2 }
        val (pageView, event) = server.krux.requests
        assertEquals("pixel", pageView.endpoint)
        assertEquals("CRX_Journal_Android_Homepage", pageView.parameters["page"])
        assertEquals("0", pageView.parameters["user_logged"])
        assertEquals("event", event.endpoint)
        assertEquals("KYCBwe7r", event.parameters["event_id"])
        assertEquals("Ouverture_app", event.parameters["action_type"])

        // A wrong password: the platform refuses the login.
        KSActionsUtils.loginMember(activity, "claire@example.org", "not-her-password")
        awaitUntil("the login error on Krux") { server.krux.requests.size >= 4 }
        // Each request becomes a pair of page and jel_action, falling back to action_type. The
        // second error request has no page, so its pair starts with null.
        assertEquals(listOf("CRX_Journal_Android_LoginPage" to "Login_Error", null to "Login_Error"),
            server.krux.requests.drop(2).map { it.parameters["page"] to (it.parameters["jel_action"] ?: it.parameters["action_type"]) })
    }

    @Test
    fun batchGetsTheConsentAndTheMemberAsUserUntilLogout() {
        val activity = launch().get()
        val dependencies = (activity.application as KSApplication).dependencies
        // Advertising ID use starts refused until analytics consent is saved.
        assertEquals(false, Batch.config!!.canUseAdvertisingID)
        dependencies.memberStore.saveConnectedMember("claire@example.org", "north-wind-42", "member-claire", null, activity).blockingAwait()

        dependencies.preferencesManager.save(PreferencesManager.KEY.ANALYTICS_ENABLED, true)
        awaitUntil("the consent in Batch") { Batch.config!!.canUseAdvertisingID }
        assertEquals("member-claire", Batch.User.identifier)
        dependencies.preferencesManager.save(PreferencesManager.KEY.ANALYTICS_ENABLED, false)
        awaitUntil("the refusal in Batch") { !Batch.config!!.canUseAdvertisingID }
        // The identifier is cleared on refusal even though the member is still saved; re-enabling
        // analytics restores it.
        assertEquals(null, Batch.User.identifier)

        dependencies.preferencesManager.save(PreferencesManager.KEY.ANALYTICS_ENABLED, true)
        awaitUntil("the member in Batch again") { Batch.User.identifier == "member-claire" }
        // The logout is only subscribed; the wait below covers its asynchronous effect on Batch.
        dependencies.loginRepository.logout().subscribe()
        awaitUntil("the logout in Batch") { Batch.User.identifier == null }
    }

    @Test
    fun downloadingAndReadingAnIssueReachBatchKruxTheStatsAndTheOjdCounter() {
        val activity = launch().get()
        val events = mutableListOf<KSEvent.Event>()
        // Only events emitted from here on are collected, so the checks below see this test's
        // download and reader events.
        activity.mKSEvents.subscribe { events += it.event }
        awaitUntil("the free issue's title in the catalogue") { Realm.getDefaultInstance().where(KCVersion::class.java).equalTo("mid", "version-gardens").findFirst() != null }
        // this app's kiosk loads lazily: the title page fetches its issues
        KCVersion.fetchIssues(activity.kcContext, Realm.getDefaultInstance().where(KCVersion::class.java).equalTo("mid", "version-gardens").findFirst()!!)
        awaitUntil("the free issue in the catalogue") { Realm.getDefaultInstance().where(KCIssue::class.java).equalTo("mid", "issue-gardens-84").findFirst() != null }
        val issue = Realm.getDefaultInstance().where(KCIssue::class.java).equalTo("mid", "issue-gardens-84").findFirst()!!

        // The same call downloads the issue the first time and, once the download has finished,
        // opens the reader the second time.
        KSActionsUtils.requestIssueContent(activity, issue, RequestContext.none(), null)
        awaitUntil("the download") { KSEvent.Event.CORE_FINISH_DOWNLOAD in events }
        KSActionsUtils.requestIssueContent(activity, issue, RequestContext.none(), null)
        awaitUntil("the reader") { KSEvent.Event.CORE_PRESENT_READER in events }

        // Batch keeps its events in order: the download first, then the read.
        assertEquals(listOf("download", "read"), Batch.User.events.map { it.name })
        val read = Batch.User.events.last()
        assertEquals("Gardens Monthly", read.label)
        assertEquals("issue-gardens-84", read.attributes["issue_mid"])
        awaitUntil("the OJD ping") { server.ojdPings.isNotEmpty() }
        assertEquals(mapOf("tag" to "4984", "date" to "20240301"), server.ojdPings.single())
        awaitUntil("the edition events on Krux") { server.krux.requests.count { it.parameters["action_type"]?.endsWith("_Edition") == true } == 2 }
        // The two edition requests carry the same date, one as edition_download and the other as
        // edition_open.
        assertEquals(listOf("2024-03-01", "2024-03-01"), server.krux.requests.mapNotNull { it.parameters["edition_download"] ?: it.parameters["edition_open"] })
    }

    @Test
    fun statsAreSentEveryFiveMinutesAndAtStopUntilTheActivityIsDestroyed() {
        val clock = TestScheduler()
        // Set before launch, so the five-minute timer is created on the TestScheduler and fires
        // only when advanceTimeBy moves its virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val controller = launch()
        fun sent() = server.core.stats.map { sent -> sent.getAsJsonArray("stats").map { it.asJsonObject.get("tag1").asString } }

        controller.pause().stop()
        val kcContext = controller.get().kcContext
        awaitUntil("the stats sent at stop") {
            // Waiting until no stats operation for this context is pending keeps a late send from
            // being counted after the restart.
            server.core.stats.size == 1 && KCBaseOperation.getPendingOperations(KCSendAnalyticsStatsOperation::class.java).none { it.mKCCtx === kcContext }
        }
        shadowOf(Looper.getMainLooper()).idle()
        controller.start().resume()
        clock.advanceTimeBy(5, TimeUnit.MINUTES)
        awaitUntil("the stats sent after five minutes") { server.core.stats.size == 2 }
        // The first batch carries APP_START and APP_FIRST_START; the batch sent after five virtual
        // minutes carries only APP_START.
        assertEquals(listOf(listOf("APP_START", "APP_FIRST_START"), listOf("APP_START")), sent())

        controller.pause().stop()
        // An event queued after stop and followed by destroy must never be sent: ten virtual
        // minutes plus 300 real milliseconds still leave the count at 2.
        controller.get().mKSEvents.onNext(KSEvent(KSEvent.Event.APP_START, null))
        controller.destroy()
        controllers.remove(controller)
        clock.advanceTimeBy(10, TimeUnit.MINUTES)
        Thread.sleep(300)
        assertEquals(2, server.core.stats.size)
    }

    @Test
    fun theTutorialShowsOnTheFirstStartOnly() {
        val first = launch()
        assertTrue(first.get().supportFragmentManager.fragments.any { it is TutorialsFragment })
        // The first activity goes all the way to destroy before the second launch. The second
        // launch is in the same test, so nothing clears stored state in between, and it must not
        // show the tutorial.
        first.pause().stop().destroy()
        controllers.remove(first)

        val second = launch()
        assertFalse(second.get().supportFragmentManager.fragments.any { it is TutorialsFragment })
    }
}
