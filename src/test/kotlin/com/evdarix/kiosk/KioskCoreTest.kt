/*
 * Drives the kiosk core end to end against a local KioskServer. It covers the catalogue and
 * version issue fetches, downloading, pausing, opening and removing an issue release, compiling
 * rights, failing purchases and restores through the Google Play backend, analytics stats and the
 * device id. Before each test the Realm is emptied, the server is started and the context's
 * settings are pointed at the server's v4 base URL, kiosk credentials and point of sale; after
 * each test the server stops. Operations finish asynchronously, so each test registers listeners
 * that record into events or local variables and then polls with await. Tests that look up
 * catalogue objects call fetchCatalogue first.
 */
package com.evdarix.kiosk

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import co.belrovel.onereader.data.session.ReaderSettings
import com.evdarix.kioskserver.KioskServer
import com.evdarix.lib.mlkc.KC
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.context.RequestContext
import com.evdarix.lib.mlkc.model.KCCategory
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.lib.mlkc.model.KCSetting
import com.evdarix.lib.mlkc.model.KCTerm
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestAuthInfo
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.operations.standard.KCCompileRightsOperation
import com.evdarix.lib.mlkc.operations.standard.KCDownloadIssueReleaseOperation
import com.evdarix.lib.mlkc.operations.standard.KCFetchRemoteCategoriesOperation
import com.evdarix.lib.mlkc.operations.standard.KCFetchRemoteIssuesForVersionOperation
import com.evdarix.lib.mlkc.operations.standard.KCPrepareIssueReleaseForReadingOperation
import com.evdarix.lib.mlkc.operations.standard.KCPurchaseProductOperation
import com.evdarix.lib.mlkc.operations.standard.KCRemoveIssueReleaseContentOperation
import com.evdarix.lib.mlkc.operations.standard.KCSendAnalyticsStatsOperation
import com.evdarix.lib.mlkc.operations.standard.KCUpdateDeviceIdFromGoogleAccountOperation
import com.evdarix.lib.mlkc.utilities.general.KCDate
import com.evdarix.lib.mlkc.utilities.general.KCMD5
import com.evdarix.lib.mlkc.utilities.purchase.backend.googleplay.KCGooglePlayPurchaseBackend
import com.evdarix.reader.XmlPdfReaderDataSource
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KioskCoreTest {
    private lateinit var server: KioskServer
    private lateinit var context: KCContext
    /**
     * Holds labels appended by listeners in the order their callbacks fire. Tests compare the list
     * whole, so fetchCatalogue clears it after its own check, and await prints it when it times
     * out.
     */
    private val events = mutableListOf<String>()

    @Before
    fun start() {
        // The database is emptied first, so objects stored by an earlier test cannot satisfy
        // lookups by mid.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        server = KioskServer().start()
        context = KC<KCContext>(RuntimeEnvironment.getApplication()) { null }.context()
        val api = server.apiConfiguration()
        // The settings must point at the server before any operation is enqueued. The point of
        // sale mid is forced non-null, so a server configuration without one fails here.
        context.settings.apiBaseUrl = server.v4BaseUrl()
        context.settings.setAuth(KCAPIRequestAuthInfo(api.getKioskBasicAuth(), api.getKioskBusinessMid()))
        context.settings.setPointOfSaleMid(api.getKioskPointOfSaleMid()!!)
    }

    @After
    fun stop() = server.stop()

    /**
     * Polls the condition for at most 60 seconds. Each round idles the Robolectric main looper, so
     * callbacks posted there can run, then sleeps 5 ms to let background work progress. On
     * timeout, check throws IllegalStateException naming what was awaited and the events recorded
     * so far.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; events: $events" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Returns the first object of type T whose field equals the given value, or null. T is reified
     * so that its Realm class can be taken at the call site.
     */
    private inline fun <reified T> find(field: String, value: String): T? where T : io.realm.RealmModel =
        Realm.getDefaultInstance().where(T::class.java).equalTo(field, value).findFirst()

    /**
     * Registers a categories listener, asks the context to refresh invalidated contents and waits
     * for a label starting with "catalogue", which a finish or a failure both provide. The exact
     * start-then-finish sequence is then asserted, so a failure shows its error in the assertion
     * message. Finally events is cleared so later listeners start from an empty list.
     */
    private fun fetchCatalogue() {
        context.addListener(object : KCFetchRemoteCategoriesOperation.ContextListener {
            override fun contextWillStartFetchingRemoteCategories(operation: KCFetchRemoteCategoriesOperation) { events += "start catalogue" }
            override fun contextDidFinishFetchingRemoteCategories(operation: KCFetchRemoteCategoriesOperation) { events += "catalogue" }
            override fun contextDidFailToFetchRemoteCategories(operation: KCFetchRemoteCategoriesOperation) { events += "catalogue failed ${operation.resultError}" }
        })
        context.refreshInvalidatedContents()
        await("the catalogue") { events.any { it.startsWith("catalogue") } }
        assertEquals(listOf("start catalogue", "catalogue"), events)
        events.clear()
    }

    @Test
    fun fetchesCategoriesCatalogueAndTermsIntoTheStore() {
        fetchCatalogue()
        // Catalogue objects are looked up by mid, and the !! makes a missing object fail the test
        // at that line.
        val courier = find<KCTitle>("mid", "title-courier")!!
        assertEquals("Morning Courier", courier.name)
        assertEquals(listOf("version-courier-national", "version-courier-city"), KCTitle.getVersions(courier)!!.map { it.mid })
        val news = find<KCCategory>("mid", "category-news")!!
        assertEquals(listOf("title-courier"), news.titles.map { it.mid })
        assertEquals("category-news", courier.categories!!.first()!!.mid)
        // The last issues of each version, a free one owned, the others for sale.
        val free = find<KCIssue>("mid", "issue-gardens-84")!!
        assertEquals(KCIssue.Status.OWNED, KCIssue.getStatus(free))
        // The free issue is owned, but its default release is only downloadable because nothing
        // has been downloaded yet.
        assertEquals(KCIssueRelease.Status.DOWNLOADABLE, KCIssueRelease.getStatus(KCIssue.getDefaultRelease(context, free)!!))
        assertEquals(KCIssue.Status.PURCHASABLE, KCIssue.getStatus(find<KCIssue>("mid", "issue-courier-1231")!!))
        val term = find<KCTerm>("mid", "term-courier-monthly")!!
        assertEquals(listOf("title-courier"), KCTerm.getScopeTitle(term))
        // rawStatus is an Int, so the expected enum value is converted with toInt before
        // comparing.
        assertEquals(KCTerm.Status.PURCHASABLE.toInt(), term.rawStatus)
        assertEquals(KCTerm.Status.NONE.toInt(), find<KCTerm>("mid", "term-gardens-yearly")!!.rawStatus)
    }

    @Test
    fun fetchesTheIssuesOfAVersion() {
        // Lazy loading is turned on before the catalogue fetch. Afterwards issue 1201 is therefore
        // not stored, and the version's last fetch time is still 0.
        context.settings.setLazyLoading(true)
        fetchCatalogue()
        val version = find<KCVersion>("mid", "version-courier-national")!!
        assertNull(find<KCIssue>("mid", "issue-courier-1201"))
        assertEquals(0L, KCVersion.getLastFetchTime(context, version))
        // Limits the fetch to two issues per version, which is why only the two newest, 1231 and
        // 1202, are stored afterwards.
        context.settings.setIssuesByVersionFromRemoteCatalog(2)

        var fetched: String? = null
        // Sets fetched to "ok" on success or to the error text on failure. The await ends either
        // way, and the assertion then shows the error.
        val listener = object : KCBaseOperation.Listener<KCFetchRemoteIssuesForVersionOperation, KCFetchRemoteIssuesForVersionOperation.Response> {
            override fun onSuccess(operation: KCFetchRemoteIssuesForVersionOperation, response: KCFetchRemoteIssuesForVersionOperation.Response) { fetched = "ok" }
            override fun onFailure(operation: KCFetchRemoteIssuesForVersionOperation, error: KCBaseOperation.Error) { fetched = error.toString() }
        }
        KCVersion.fetchIssues(context, version, listener)
        // The state is already FETCHING when fetchIssues returns, before the looper has been
        // idled.
        assertEquals(KCVersion.FetchingState.FETCHING, KCVersion.getFetchingstate(context, version))
        await("the issues") { fetched != null }
        assertEquals("ok", fetched)
        // The two newest issues of the version, not those of the other versions.
        val issues = Realm.getDefaultInstance().where(KCIssue::class.java).equalTo("parentVersion.objectId", version.objectId).findAll()
        assertEquals(setOf("issue-courier-1231", "issue-courier-1202"), issues.map { it.mid }.toSet())
        assertNull(find<KCIssue>("mid", "issue-courier-city-1202"))
        assertTrue(KCVersion.getLastFetchTime(context, version) > 0)
        assertEquals(KCVersion.FetchingState.IDLE, KCVersion.getFetchingstate(context, version))

        // with compiled rights (raw rights off, as here), an issue they grant stays granted when its version is fetched again
        Realm.getDefaultInstance().executeTransaction { find<KCIssue>("mid", "issue-courier-1202")!!.apply { hasRight = true; KCIssue.computeStatus(this) } }
        // Reset so that the next await waits for the second fetch instead of ending at once on the
        // first result.
        fetched = null
        KCVersion.fetchIssues(context, version, listener)
        await("the issues again") { fetched != null }
        assertEquals(KCIssue.Status.OWNED, KCIssue.getStatus(find<KCIssue>("mid", "issue-courier-1202")!!))
    }

    @Test
    fun downloadsInstallsOpensAndRemovesAnIssueRelease() {
        fetchCatalogue()
        // Collects the byte counts from every progress callback across the pause and the resume.
        val progress = mutableListOf<Long>()
        // Set by the prepare-for-reading callback; its content path is later opened with the
        // reader data source.
        var readerRelease: KCIssueRelease? = null
        context.addListener(object : KCDownloadIssueReleaseOperation.ContextListener, KCPrepareIssueReleaseForReadingOperation.ContextListener {
            override fun contextWillStartDownloadingIssueRelease(operation: KCDownloadIssueReleaseOperation, issue: KCIssue?, release: KCIssueRelease?, context: RequestContext) { events += "start" }
            override fun contextDidProgressDownloadingIssueRelease(operation: KCDownloadIssueReleaseOperation, issue: KCIssue?, release: KCIssueRelease?, bytesDownloaded: Long, totalBytes: Long, context: RequestContext) {
                progress += bytesDownloaded
                assertTrue(bytesDownloaded <= totalBytes)
            }
            override fun contextDidPauseDownloadingIssueRelease(operation: KCDownloadIssueReleaseOperation, issue: KCIssue?, release: KCIssueRelease?, context: RequestContext) { events += "paused" }
            override fun contextDidFinishDownloadingIssueRelease(operation: KCDownloadIssueReleaseOperation, issue: KCIssue?, release: KCIssueRelease?, context: RequestContext) { events += "downloaded" }
            override fun contextDidFailToDownloadIssueRelease(operation: KCDownloadIssueReleaseOperation, issue: KCIssue?, release: KCIssueRelease?, context: RequestContext) { events += "failed ${operation.resultError}" }
            override fun contextWillStartPreparingForReadingIssueRelease(operation: KCPrepareIssueReleaseForReadingOperation, issue: KCIssue?, release: KCIssueRelease?, context: RequestContext) {}
            override fun contextDidFinishPreparingForReadingIssueRelease(operation: KCPrepareIssueReleaseForReadingOperation, issue: KCIssue?, release: KCIssueRelease?, context: RequestContext, issueCoverImageView: ImageView?) { readerRelease = release }
            override fun contextDidFailToPrepareForReadingIssueRelease(operation: KCPrepareIssueReleaseForReadingOperation, issue: KCIssue?, release: KCIssueRelease?, context: RequestContext) { events += "unreadable" }
        })
        val issue = find<KCIssue>("mid", "issue-gardens-84")!!
        val release = KCIssue.getDefaultRelease(context, issue)!!

        // Asked again while it is queued, the download pauses; asked once more, it resumes.
        KCIssue.requestContent(context, issue, null, RequestContext.none(), null)
        // The status is QUEUED as soon as requestContent returns, before the looper runs. That
        // lets the second request find the download still queued.
        assertEquals(KCIssueRelease.Status.QUEUED, KCIssueRelease.getStatus(release))
        KCIssue.requestContent(context, issue, null, RequestContext.none(), null)
        // The wait needs both the PAUSED status and the paused label, so the events list checked
        // below is complete.
        await("the pause") { KCIssueRelease.getStatus(release) == KCIssueRelease.Status.PAUSED && "paused" in events }
        KCIssue.requestContent(context, issue, null, RequestContext.none(), null)
        await("the install") { KCIssueRelease.getStatus(release) == KCIssueRelease.Status.DOWNLOADED && "downloaded" in events }
        // "start" appears twice, once for the first attempt and once after the resume, with no
        // failure label in between.
        assertEquals(listOf("start", "paused", "start", "downloaded"), events)
        // Comparing the list with its sorted copy holds only if counts never decrease. For
        // example, 100, 400, 400 passes but 400, 100 fails.
        assertTrue(progress.isNotEmpty() && progress == progress.sorted())
        assertTrue(issue.inLibrary && release.inLibrary)

        // Requesting the content of a downloaded release does not download it again; it fires the
        // prepare-for-reading callback awaited next.
        KCIssue.requestContent(context, issue, null, RequestContext.none(), null)
        await("the reader") { readerRelease != null }
        // Opens the release's content path with the reader data source and reads its product. The
        // error callback rethrows, and the title must match the catalogue name.
        val source = XmlPdfReaderDataSource(ReaderSettings()).apply { init(RuntimeEnvironment.getApplication(), readerRelease!!.contentPath!!) }
        var title: String? = null
        source.getProduct({ title = it.title }, { throw it })
        assertEquals("Morning Courier", title)

        // The folder is captured before removal so that its absence can be checked afterwards.
        val folder = File(release.contentPath!!)
        KCIssue.removeContent(context, issue, null)
        // the stand-in's objects change in place: wait for the removal's end, its whole transaction then done
        await("the removal") { KCBaseOperation.getPendingOperations(KCRemoveIssueReleaseContentOperation::class.java).isEmpty() }
        // After removal the content folder is gone, the issue has left the library and the release
        // can be downloaded again.
        assertFalse(folder.exists())
        assertFalse(issue.inLibrary)
        assertEquals(KCIssueRelease.Status.DOWNLOADABLE, KCIssueRelease.getStatus(release))
    }

    @Test
    fun compilesRightsAfterARightsChange() {
        fetchCatalogue()
        val changed = mutableListOf<String>()
        context.addListener(object : KCIssue.ContextListener {
            override fun contextDidChangeStatusOfIssue(issue: KCIssue?, fromStatus: KCIssue.Status) { changed += issue!!.mid }
        })
        // The right is written straight to Realm. Issue statuses change only when the compile
        // operation enqueued next runs.
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.copyToRealmOrUpdate(KCRight().apply {
                mid = "right-march"; titleMid = "title-courier"; versionMid = "version-courier-national"
                issueDateStart = KCDate.asDate("2024-03-01"); issueDateEnd = KCDate.asDate("2024-03-31")
            })
        }
        var done = false
        context.enqueueOperation(KCCompileRightsOperation(context).apply {
            listener = object : KCBaseOperation.Listener<KCCompileRightsOperation, KCCompileRightsOperation.Response> {
                override fun onSuccess(operation: KCCompileRightsOperation, response: KCCompileRightsOperation.Response) { done = true }
                override fun onFailure(operation: KCCompileRightsOperation, error: KCBaseOperation.Error) {}
            }
        })
        // Waits for both the success callback and at least one status change. The mids are then
        // compared as a set, so neither order nor repeats matter.
        await("the rights") { done && changed.isNotEmpty() }
        assertEquals(setOf("issue-courier-1201", "issue-courier-1202"), changed.toSet())
        assertEquals(KCIssue.Status.OWNED, KCIssue.getStatus(find<KCIssue>("mid", "issue-courier-1202")!!))
        assertEquals(KCIssue.Status.PURCHASABLE, KCIssue.getStatus(find<KCIssue>("mid", "issue-courier-1231")!!))
    }

    /**
     * Builds and sets up a plain activity, makes it the context's root activity and installs the
     * Google Play purchase backend on it. The activity is returned so that tests can inspect the
     * activities it starts; tests that use the purchase manager call this first.
     */
    private fun installPlayBackend(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onRootActivityCreate(activity)
        context.setPurchaseBackend(KCGooglePlayPurchaseBackend(context, activity, "public-key"))
        return activity
    }

    @Test
    fun purchasesOfATermOrAnIssueFailUnpaid() {
        fetchCatalogue()
        installPlayBackend()
        val failures = mutableListOf<String>()
        // Each failure is recorded as the term object id or, when there is none, the issue object
        // id, followed by the status code.
        context.addListener(object : KCPurchaseProductOperation.ContextListener {
            override fun contextWillStartPurchasingProduct(operation: KCPurchaseProductOperation, context: RequestContext) {}
            override fun contextDidFinishPurchasingProduct(operation: KCPurchaseProductOperation, statusCode: Int, context: RequestContext) { failures += "bought" }
            override fun contextDidFailToPurchaseProduct(operation: KCPurchaseProductOperation, statusCode: Int, context: RequestContext) {
                failures += "${operation.termObjectId ?: operation.issueObjectId} $statusCode"
            }
        })
        val term = find<KCTerm>("mid", "term-courier-monthly")!!
        KCTerm.purchase(context, term)
        await("the term") { failures.size == 1 }
        val issue = find<KCIssue>("mid", "issue-courier-1231")!!
        // requestContent on a purchasable issue starts a purchase rather than a download, which
        // produces the second failure.
        KCIssue.requestContent(context, issue, null, RequestContext.none(), null)
        await("the issue") { failures.size == 2 }
        // Both purchases fail with status code 1, in the order they were made, and the issue stays
        // PURCHASABLE.
        assertEquals(listOf("${term.objectId} 1", "${issue.objectId} 1"), failures)
        assertEquals(KCIssue.Status.PURCHASABLE, KCIssue.getStatus(issue))
    }

    @Test
    fun restoresNothingAndReportsIt() {
        installPlayBackend()
        val results = mutableListOf<Int>()
        // The two restores are asked back to back without idling the looper in between.
        context.purchaseManager!!.restoreTransactions { results += it }
        // Results are appended in the order the callbacks fire, which need not be the order of the
        // calls.
        context.purchaseManager!!.restoreTransactions { results += it }
        await("the restore") { results.size == 2 }
        // The second ask finds the first running; nothing is owned, so nothing is sent.
        assertEquals(listOf(3, 2), results)
    }

    @Test
    fun sendsStats() {
        var sent = false
        // One stat entry is sent. single() on the server's recorded stats fails if none or more
        // than one body arrived.
        KCSendAnalyticsStatsOperation(context).apply {
            setStatsInfos(listOf(mapOf("tag1" to "APP", "tag2" to "START", "time" to "2024-03-14T08:00Z")))
            setAnalyticsEnabled(true)
            setPrivateListener(object : KCBaseOperation.Listener<KCSendAnalyticsStatsOperation, KCSendAnalyticsStatsOperation.Response> {
                override fun onSuccess(operation: KCSendAnalyticsStatsOperation, response: KCSendAnalyticsStatsOperation.Response) { sent = true }
                override fun onFailure(operation: KCSendAnalyticsStatsOperation, error: KCBaseOperation.Error) {}
            })
            context.enqueueOperation(this)
        }
        await("the stats") { sent }
        val received = server.core.stats.single()
        // The received body carries the device id from settings, the analytics flag and the stats
        // array in the order given.
        assertEquals(context.settings.getDeviceId(context), received.get("device_id").asString)
        assertTrue(received.get("analytics_enabled").asBoolean)
        assertEquals("START", received.getAsJsonArray("stats")[0].asJsonObject.get("tag2").asString)
    }

    @Test
    fun keepsTheDeviceIdAndTakesItFromTheGoogleAccount() {
        // The first getDeviceId call generates an id and stores it as the device_id setting. A
        // second instance built the same way reads back the same value.
        val generated = context.settings.getDeviceId(context)!!
        assertEquals(generated, KCSetting.getSetting(context, "device_id"))
        assertEquals(generated, KC<KCContext>(RuntimeEnvironment.getApplication()) { null }.settings().getDeviceId(context))

        val activity = installPlayBackend()
        var account: String? = null
        context.addListener(object : KCUpdateDeviceIdFromGoogleAccountOperation.ContextListener {
            override fun contextWillStartUpdatingDeviceIdFromGoogleAccount(operation: KCUpdateDeviceIdFromGoogleAccountOperation) {}
            override fun contextDidFinishUpdatingDeviceIdFromGoogleAccount(operation: KCUpdateDeviceIdFromGoogleAccountOperation) { account = operation.response!!.accountName }
            override fun contextDidFailToUpdateDeviceIdFromGoogleAccount(operation: KCUpdateDeviceIdFromGoogleAccountOperation) { account = "failed" }
        })
        // The update opens an account picker from the root activity. The test waits for that
        // activity to start and then answers it.
        context.updateDeviceIdFromGoogleAccountIfNeeded()
        await("the account picker") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Returns the started picker's own request code with RESULT_OK and the account name under
        // KEY_ACCOUNT_NAME.
        context.onActivityResult(picker.requestCode, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.org"))
        await("the device id") { account != null }
        assertEquals("reader@example.org", account)
        // The stored device id is the MD5 encoding of the account name, not the name itself, and
        // the settings flag records that it came from a Google account.
        assertEquals(KCMD5.encode("reader@example.org"), KCSetting.getSetting(context, "device_id"))
        assertTrue(context.settings.isGoogleAccountDeviceId)
    }
}
