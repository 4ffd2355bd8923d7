/*
 * Test helpers shared by the repository tests: they build a dependency module wired to a local
 * KioskServer, load the server's catalogue into Realm, list the issues that hold a right, and
 * record the events RemoteV4Repository broadcasts. kioskModule empties the default Realm, so
 * storeCatalogue has to run after it or the catalogue is wiped. ListenedEvents registers itself
 * when constructed and unregisters in told. It is therefore created just before the action under
 * test, and told is called once afterwards to collect what was heard.
 */
package com.evdarix.dependencyinjection

import com.evdarix.dependencyinjection.manager.KcIssueManager
import com.evdarix.dependencyinjection.manager.KcTitleManager
import com.evdarix.dependencyinjection.manager.KcVersionManager
import com.evdarix.dependencyinjection.repository.remoteV4.RemoteV4Repository
import com.evdarix.kioskserver.KioskServer
import com.evdarix.kioskserver.str
import com.evdarix.lib.mlkc.KC
import com.evdarix.lib.mlkc.config.IAppInfoConfiguration
import com.evdarix.lib.mlkc.config.RefreshConfiguration
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.lib.mlkc.model.authentication.MLAuthConfiguration
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestAuthInfo
import com.evdarix.lib.mlkc.operations.base.KCOperation
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus
import com.evdarix.networking.v4.model.dto.base.NetworkResponseV4
import com.evdarix.networking.v4.model.dto.issue.IssueV4Response
import com.evdarix.networking.v4.model.dto.title.TitleV4Response
import com.evdarix.networking.v4.model.dto.version.VersionV4Response
import com.google.gson.Gson
import io.realm.Realm
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The program's dependency module as KSApplication builds it, with the core's settings KSRootActivity loads, pointed at the server, on an empty database. */
fun kioskModule(server: KioskServer, method: LoginMethod, refresh: RefreshConfiguration = RefreshConfiguration()): DIModule {
    // Every Realm table is cleared before the context is built, so rows left by an earlier test
    // cannot satisfy this one's assertions.
    Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    val application = RuntimeEnvironment.getApplication()
    val kcContext = KC<KCContext>(application) { null }.context()
    val api = server.apiConfiguration()
    // The core settings take the v4 base URL, and the basic auth, business mid and point-of-sale
    // mid come from the server's API configuration; the !! throws when that configuration has no
    // point-of-sale mid.
    kcContext.settings.apiBaseUrl = server.v4BaseUrl()
    kcContext.settings.setAuth(KCAPIRequestAuthInfo(api.getKioskBasicAuth(), api.getKioskBusinessMid()))
    kcContext.settings.setPointOfSaleMid(api.getKioskPointOfSaleMid()!!)
    // A fixed app identity is used: identifier "kiosk-test", version "1.0", build 1.
    val appInfo = object : IAppInfoConfiguration {
        override fun appIdentifier() = "kiosk-test"
        override fun appVersion() = "1.0"
        override fun appBuildNumber() = 1
    }
    // Only the login method is overridden, so modules built for the V4 and V5 tests differ in that
    // setting alone.
    val authConfiguration = object : MLAuthConfiguration() {
        override val loginMethod = method
    }
    return DIModule(application, kcContext, appInfo, api, authConfiguration, refresh)
}

/** The server's titles, versions and issues in the catalogue, with no right granted. */
fun KioskServer.storeCatalogue() {
    // The whole import runs in one Realm transaction, which Realm cancels if any step throws, so
    // the catalogue is either stored completely or not at all.
    val gson = Gson()
    Realm.getDefaultInstance().executeTransaction { realm ->
        for (titleJson in data.titles) {
            val title = KcTitleManager.createOrUpdateRealmTitle(realm, gson.fromJson(titleJson, TitleV4Response::class.java), 0)
            // Versions are matched to their title, and issues to their version, through the
            // "title" and "version" fields of the raw JSON; an entry that points at an unknown mid
            // is never reached. Every manager call here gets position 0.
            for (versionJson in data.versions.filter { it.str("title") == title.mid }) {
                val version = KcVersionManager.createOrUpdateRealmVersion(realm, gson.fromJson(versionJson, VersionV4Response::class.java), 0, title)
                for (issueJson in data.issues.filter { it.str("version") == version.mid }) {
                    val issue = KcIssueManager.getOrCreateRealmIssue(realm, issueJson.str("mid")!!)
                    // The issue row is fetched or created by its mid first, then filled from the
                    // v4 issue JSON the server builds from the raw entry with a null second
                    // argument.
                    KcIssueManager.updateRealmIssue(issue, gson.fromJson(data.issueV4(issueJson, null), IssueV4Response::class.java), 0, version)
                }
            }
        }
    }
}

/** The mids of the issues that have a right, in order. */
fun issuesWithRight(): List<String> =
    Realm.getDefaultInstance().where(KCIssue::class.java).equalTo("hasRight", true).findAll().map { it.mid }.sorted()

/** Records what RemoteV4Repository tells its listeners from now on. */
class ListenedEvents : RemoteV4Repository.APIRequestListener {
    // Each entry keeps the operation, its status and the error, if any; the network response is
    // dropped.
    val events = mutableListOf<Triple<KCOperation, KcOperationStatus, Throwable?>>()

    init {
        // Draining the main looper before registering lets events already queued reach the
        // listeners without this one, so they are not recorded.
        shadowOf(Looper.getMainLooper()).idle()
        RemoteV4Repository.listeners.add(this)
    }

    override fun onRequestChangeListener(operation: KCOperation, operationStatus: KcOperationStatus, networkResponse: NetworkResponseV4<*>?, throwable: Throwable?) {
        events.add(Triple(operation, operationStatus, throwable))
    }

    fun told(): List<Triple<KCOperation, KcOperationStatus, Throwable?>> {
        // The second drain delivers events posted by the action under test before the listener
        // removes itself; the returned list is the same object the listener filled.
        shadowOf(Looper.getMainLooper()).idle()
        RemoteV4Repository.listeners.remove(this)
        return events
    }
}
