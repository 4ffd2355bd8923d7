/*
 * Shared helpers and Robolectric tests for the account, login and offers screens, run against the
 * WithKioskServer fixture. startFresh empties the Realm store, launches the app, drops intents
 * started at launch and closes the first-start tutorial. screen lays the window out at a fixed
 * phone size and idles the main looper, so view lookups and text searches see a laid-out screen.
 * Each login test class picks a login method through a system property set in @BeforeClass and
 * cleared in @AfterClass. The tests then drive the screens, or call the member and issue APIs
 * directly, and wait with awaitUntil for the stored member, rights, dialogs and toasts.
 */
package com.evdarix.mlks.module

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.evdarix.app.AppActivity
import com.evdarix.app.WithKioskServer
import com.evdarix.app.awaitUntil
import com.evdarix.app.launch
import com.evdarix.app.texts
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.R
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.module.account.KSMemberInfoFragment
import com.evdarix.mlks.module.login.LoginFragment
import com.evdarix.mlks.module.login.SsoLoginActivity
import com.evdarix.mlks.module.login.SsoLogoutActivity
import com.evdarix.mlks.module.login.usecase.MigrateLoginPasswordV4toV5UseCase
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.evdarix.app.AppApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import io.realm.Realm
import com.evdarix.mlks.module.tutorial.TutorialsFragment
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.context.RequestContext
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.operations.standard.KCIssueReleaseOperation
import java.io.File
import com.evdarix.app.holdReleases
import com.evdarix.mlks.module.base.KSWebViewDialogFragment
import com.evdarix.lib.mlkc.utilities.purchase.backend.googleplay.KCGooglePlayPurchaseBackend
import android.accounts.AccountManager
import android.app.Activity

/** Lays the window out as a phone would and gives its root. */
fun screen(activity: android.app.Activity): View {
    val root = activity.window.decorView
    // Running the looper first carries out pending fragment transactions, so their views are in
    // the tree before it is measured.
    shadowOf(Looper.getMainLooper()).idle()
    // Exact 1080 by 1920 pixel specs lay the window out at phone size, whatever size the test's
    // configuration gives.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
    // A second idle runs whatever the layout pass posted.
    shadowOf(Looper.getMainLooper()).idle()
    return root
}

/** The visible view showing this text. */
fun View.withText(text: String): View = findAll(this) { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == text }.first()

/**
 * Walks the tree depth-first: each view is tested before its children, and children in index
 * order, so first() in withText gets the earliest match. withText checks only the view's own
 * visibility, not that of its parents.
 */
fun findAll(view: View, test: (View) -> Boolean): List<View> =
    (if (test(view)) listOf(view) else emptyList()) +
        (if (view is ViewGroup) (0 until view.childCount).flatMap { findAll(view.getChildAt(it), test) } else emptyList())

/** The message of the dialog shown last. */
fun lastDialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) } ?: emptyList()

/** The program from its start on an empty store (the store outlives a test), the start's own requests set aside. */
fun startFresh(): AppActivity {
    // The deletion runs in one Realm transaction, and the activity is launched only after it.
    Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    val activity = launch().get()
    // Empties the queue of intents started for a result at launch, so later calls to started()
    // read the test's own intents.
    while (shadowOf(activity).nextStartedActivityForResult != null) continue
    // the first start's tutorial, closed
    if (activity.supportFragmentManager.findFragmentById(android.R.id.content) is TutorialsFragment) {
        // Back closes the tutorial, and the idle then carries out the fragment pop.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }
    return activity
}

/**
 * The Play store backend, installed as KSRootActivity installs it when the configuration gives the publisher's
 * public key (this app's gives none); the billing stand-in answers unpaid.
 */
fun installStore(activity: AppActivity) {
    // The backend is built from the activity and its kcContext; the idle lets its setup work on
    // the main looper run.
    activity.kcContext.setPurchaseBackend(KCGooglePlayPurchaseBackend(activity.kcContext, activity, "publisher-key"))
    shadowOf(Looper.getMainLooper()).idle()
}

/** The activity the app started last, awaited. */
fun started(activity: Activity): Intent {
    // peek leaves the intent in the queue, so polling consumes nothing; the next line then takes
    // the oldest one off.
    awaitUntil("an activity started") { shadowOf(activity).peekNextStartedActivityForResult() != null }
    return shadowOf(activity).nextStartedActivityForResult.intent
}

/**
 * Null when no member is signed in; the tests poll this to see sign-in and sign-out finish.
 */
fun mainMember(): KCMember? = KCMember.getMainAuthenticatedMember()

/** Signs in from the login screen reached through the drawer's "Sign in". */
fun signIn(activity: AppActivity, login: String, password: String?) {
    // Laying the screen out first makes sure the login fields are in the tree.
    val root = screen(activity)
    root.findViewById<EditText>(R.id.login_mail_email_edit_text).setText(login)
    // A null password leaves the password field untouched, as the subscriber-number login uses the
    // login field alone.
    password?.let { root.findViewById<EditText>(R.id.login_mail_password_edit_text).setText(it) }
    root.findViewById<View>(R.id.login_mail_submit_button).performClick()
    // Only the main-thread work of the submit is run here; callers wait for the server's answer
    // themselves.
    shadowOf(Looper.getMainLooper()).idle()
}

fun openAccount(activity: AppActivity): View {
    // Signed out this shows the login screen, and signed in the member's account screen, as both
    // tests below check.
    activity.onDisplayMenuAsked(KSMenuTypeItem.LOGIN)
    return screen(activity)
}

fun current(activity: AppActivity) = activity.supportFragmentManager.findFragmentById(R.id.app_main_container)

fun useLoginMethod(method: String?) {
    // A null method clears the property, so the app's default login method applies again.
    if (method == null) System.clearProperty("kiosk.login.method") else System.setProperty("kiosk.login.method", method)
}

/**
 * Login and password sign-in: refusals, member details, restore, manage-account link, sign-out
 * cancelling a download, and the account screen's links when signed out.
 */
@RunWith(RobolectricTestRunner::class)
class LoginPasswordV4Test : WithKioskServer() {
    companion object {
        /**
         * The property is set before any test of the class runs and cleared after the last, so
         * other test classes in the same JVM get the default method.
         */
        @BeforeClass @JvmStatic fun useV4() { useLoginMethod("loginPasswordV4") }
        @AfterClass @JvmStatic fun clearMethod() { useLoginMethod(null) }
    }

    @Test
    fun logsInThenShowsTheMemberAndLogsOut() {
        val activity = startFresh()
        // Restore purchases needs a purchase backend, which installStore provides.
        installStore(activity)
        var root = openAccount(activity)
        assertTrue(current(activity) is LoginFragment)
        // An empty login is refused before any request, so the dialog is checked straight after
        // signIn.
        signIn(activity, "", "north-wind-42")
        assertEquals(listOf("Error", "Sign in failed. Check your login and password.", "OK"), lastDialogTexts())
        // The refusal dialog is kept so the next wait can compare identities and tell when the
        // server's dialog replaces it.
        val emptyRefusal = ShadowDialog.getLatestDialog()
        signIn(activity, "claire@example.org", "south-wind")
        awaitUntil("the server's refusal") { ShadowDialog.getLatestDialog() !== emptyRefusal }
        // This time the dialog carries the server's own message.
        assertEquals(listOf("Error", "wrong password", "OK"), lastDialogTexts())
        assertNull(mainMember())
        signIn(activity, "claire@example.org", "north-wind-42")
        awaitUntil("claire signed in") { mainMember()?.mid == "member-claire" }
        // Rights are stored after the member, so they are waited for on their own; exactly one
        // right with this mid is expected.
        awaitUntil("her rights") { Utils.getRealmInstance().where(KCRight::class.java).equalTo("mid", "right-claire-courier-march").count() == 1L }

        // Signed in, the same menu item leads to the member's account screen, which lists her
        // details.
        root = openAccount(activity)
        assertTrue(current(activity) is KSMemberInfoFragment)
        assertTrue(texts(root).containsAll(listOf("claire@example.org", "First name", "Claire", "Last name", "Martin")))
        root.withText("Restore purchases").performClick()
        awaitUntil("the restore toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.ks_popup_restore_purchases_no_purchases), ShadowToast.getTextOfLatestToast())
        root.withText("Manage my account").performClick()
        // The manage-account link starts an activity for the account site's address.
        assertEquals("https://account.morning-press.example/manage", started(activity).dataString)
        val realm = Utils.getRealmInstance()
        // her issue downloading, the server holding its content back (this app's kiosk loads lazily: the title page
        // fetches a version's issues)
        val held = server.holdReleases()
        fun version() = realm.where(KCVersion::class.java).equalTo("mid", "version-courier-national").findFirst()
        // The version only appears once the stored title data holds it.
        awaitUntil("her version") { version() != null }
        KCVersion.fetchIssues(activity.kcContext, version()!!)
        awaitUntil("her issue") { realm.where(KCIssue::class.java).equalTo("mid", "issue-courier-1202").findFirst()?.hasRight == true }
        val issue = realm.where(KCIssue::class.java).equalTo("mid", "issue-courier-1202").findFirst()!!
        val release = KCIssue.getDefaultRelease(activity.kcContext, issue)!!
        // Asks for the issue's content, which starts the download of its default release.
        KCIssue.requestContent(activity.kcContext, issue, null, RequestContext.none(), null)
        awaitUntil("the download") { KCIssueRelease.getStatus(release) == KCIssueRelease.Status.DOWNLOADING }
        // signed out, the download stops: nothing is installed after it
        root.withText("Sign out").performClick()
        // With a download running, sign-out first asks for confirmation with a warning that the
        // download will be cancelled.
        awaitUntil("the question") { activity.getString(R.string.ks_core_popup_warning_logout_will_cancel_download) in lastDialogTexts() }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUntil("claire signed out") { mainMember() == null }
        // The content is released only after sign-out, so the download's end follows the
        // cancellation.
        held.countDown()
        awaitUntil("the download ended") {
            // Both conditions are needed: no issue-release operation may be pending, and the
            // release may no longer be downloading or installing.
            KCBaseOperation.getPendingOperations(KCIssueReleaseOperation::class.java).isEmpty() &&
                KCIssueRelease.getStatus(release) !in setOf(KCIssueRelease.Status.DOWNLOADING, KCIssueRelease.Status.INSTALLING)
        }
        // cancelled, not paused: the release as the removal left it, no archive, and the next sign-out asks nothing
        assertTrue(!issue.inLibrary && KCIssueRelease.getStatus(release) == KCIssueRelease.Status.NONE)
        // Neither the installed issue's folder nor the downloaded archive may be left on disk.
        assertTrue(!File(activity.getExternalFilesDir(null), "downloadedIssues/issueissue-courier-1202").exists())
        assertTrue(!File(activity.getExternalFilesDir(null), "downloads/${release.objectId}.zip").exists())
        // The last dialog is kept; after the next sign-in and sign-out it must still be the last,
        // so no new question appeared with no download running.
        val question = ShadowDialog.getLatestDialog()
        openAccount(activity)
        signIn(activity, "claire@example.org", "north-wind-42")
        awaitUntil("claire signed in again") { mainMember()?.mid == "member-claire" }
        openAccount(activity).withText("Sign out").performClick()
        awaitUntil("claire signed out again") { mainMember() == null }
        assertSame(question, ShadowDialog.getLatestDialog())
    }

    /**
     * Signed out, the account screen lists its items in this order; each link opens its page,
     * write-to-us opens a mail chooser, and restore goes through the Google account chooser.
     */
    @Test
    fun itemsOpenTheirIntentsAndRestoreThroughTheGoogleAccount() {
        val activity = startFresh()
        installStore(activity)
        val root = openAccount(activity)
        assertEquals(listOf("Sign in", "Forgot password?", "Not a subscriber yet?", "Subscribe on our website to read every issue.",
            "Subscribe online", "Purchases", "Restore the purchases made with your Google account.", "Restore purchases", "Help", "FAQ",
            "Write to us"), texts(root.findViewById(R.id.account_fragment_recycler_view)))
        // The button's label is the assertion's message, so a failure names the item whose intent
        // differed.
        for ((button, url) in listOf("Forgot password?" to "https://account.morning-press.example/password",
            "Subscribe online" to "https://account.morning-press.example/subscribe", "FAQ" to "https://help.morning-press.example/faq")) {
            root.withText(button).performClick()
            assertEquals(button, Intent.ACTION_VIEW to url, started(activity).let { it.action to it.dataString })
        }
        root.withText("Write to us").performClick()
        // Write to us starts a chooser that carries the mail intent in EXTRA_INTENT; the typed
        // getParcelableExtra overload needs API 33.
        val mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The mail intent has exactly one recipient.
        assertEquals("support@morning-press.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        root.withText("Restore purchases").performClick()
        awaitUntil("the account chooser") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // The started intent has to target the same component as the platform's account chooser
        // limited to Google accounts.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, arrayOf("com.google"), null, null, null, null).component, chooser.intent.component)
        // The chooser's answer is handed back as RESULT_OK with an account name, as the platform
        // would return it.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.org"))
        awaitUntil("the restore toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.ks_popup_restore_purchases_no_purchases), ShadowToast.getTextOfLatestToast())
        // Once an account has been chosen, the settings record the Google account as the device
        // id.
        assertTrue(activity.kcContext.settings.isGoogleAccountDeviceId)
    }
}

/**
 * Sign-in with a subscriber number and no password.
 */
@RunWith(RobolectricTestRunner::class)
class LoginSubscriberNumberTest : WithKioskServer() {
    companion object {
        @BeforeClass @JvmStatic fun useSubscriberNumber() { useLoginMethod("subscriberNumberV4") }
        @AfterClass @JvmStatic fun clearMethod() { useLoginMethod(null) }
    }

    @Test
    fun logsInWithTheNumberAlone() {
        val activity = startFresh()
        openAccount(activity)
        // A null password leaves the password field as it is.
        signIn(activity, "0042117", null)
        awaitUntil("paul signed in") { mainMember()?.mid == "member-paul" }
        awaitUntil("his rights") { Utils.getRealmInstance().where(KCRight::class.java).equalTo("mid", "right-paul-gardens-85").count() == 1L }
    }
}

/** The app started on an emptied store, as a new process has it (the store stand-in outlives a test). */
class FreshStoreApplication : AppApplication() {
    /**
     * The store is emptied before super.onCreate, so the app's own start already finds it empty.
     */
    override fun onCreate() {
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        super.onCreate()
    }
}

/**
 * The V5 login tests start with FreshStoreApplication, which empties the store before the app is
 * created.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FreshStoreApplication::class)
class LoginPasswordV5Test : WithKioskServer() {
    companion object {
        @BeforeClass @JvmStatic fun useV5() { useLoginMethod("loginPasswordV5") }
        @AfterClass @JvmStatic fun clearMethod() { useLoginMethod(null) }
    }

    @Test
    fun logsInAndOut() {
        val activity = startFresh()
        openAccount(activity)
        // An empty password is refused before any request.
        signIn(activity, "ines@example.org", "")
        assertEquals(listOf("Error", "Sign in failed. Check your login and password.", "OK"), lastDialogTexts())
        val emptyRefusal = ShadowDialog.getLatestDialog()
        signIn(activity, "ines@example.org", "red-lantern")
        // The server's refusal has the same text as the local one, so only the dialog's identity
        // shows that it arrived.
        awaitUntil("the refusal") { ShadowDialog.getLatestDialog() !== emptyRefusal }
        assertEquals(listOf("Error", "Sign in failed. Check your login and password.", "OK"), lastDialogTexts())
        signIn(activity, "ines@example.org", "blue-lantern-9")
        awaitUntil("ines signed in") { mainMember()?.mid == "member-ines" }
        awaitUntil("her rights") { Utils.getRealmInstance().where(KCRight::class.java).equalTo("mid", "right-ines-gardens").count() == 1L }
        val root = openAccount(activity)
        assertTrue(texts(root).containsAll(listOf("First name", "Ines")))
        root.withText("Sign out").performClick()
        awaitUntil("ines signed out") { mainMember() == null }
    }

    @Test
    fun migratesAStoredV4Member() {
        val activity = startFresh()
        val application = activity.application as KSApplication
        // V4 credentials are saved for the member through the member store, and blockingAwait
        // waits until they are written.
        application.dependencies.memberStore.saveConnectedMember("ines@example.org", "blue-lantern-9", "member-ines", null, activity).blockingAwait()
        // The migration runs on the stored V4 member, and its results are waited for below.
        MigrateLoginPasswordV4toV5UseCase(application, application.appConfiguration.authConfiguration).migrateIfNeeded()
        // Token credentials for the member show that the migration exchanged the stored login.
        awaitUntil("her V5 tokens") { application.dependencies.credentialsStore.getTokenCredentialsForMember().blockingGet() != null }
        // The stored member's info must also contain the surname the server returns, which shows
        // that the member was refreshed after the migration.
        awaitUntil("her member refreshed") { mainMember()?.mid == "member-ines" && KCMember.getInfo(mainMember()!!).toString().contains("Roche") }
    }
}

@RunWith(RobolectricTestRunner::class)
class SsoTest : WithKioskServer() {
    companion object {
        @BeforeClass @JvmStatic fun useOauth2() { useLoginMethod("oauth2V5") }
        @AfterClass @JvmStatic fun clearMethod() { useLoginMethod(null) }
    }

    /** What the browser does with the login page: posts the form and gives the redirect's address. */
    private fun browse(url: String, form: String? = null): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header of the login page's answer can be
        // read.
        connection.instanceFollowRedirects = false
        // With a form the request becomes a url-encoded POST; without one it is a plain GET.
        if (form != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        // The connection is closed once the Location header has been read.
        return connection.getHeaderField("Location").also { connection.disconnect() }
    }

    /**
     * OAuth2 sign-in and sign-out through a browser tab, with the redirects fed back to the login
     * and logout activities.
     */
    @Test
    fun logsInAndOutThroughTheBrowser() {
        val activity = startFresh()
        val root = openAccount(activity)
        // In this mode the login field is hidden and the submit button opens the browser.
        assertEquals(View.GONE, root.findViewById<View>(R.id.account_login_id_input_layout).visibility)
        root.findViewById<View>(R.id.login_mail_submit_button).performClick()
        // The login activity is built from the intent the account screen started.
        val login = Robolectric.buildActivity(SsoLoginActivity::class.java, started(activity)).setup()
        // The login activity opens a custom tab, recognised by its session extra.
        val tab = started(login.get())
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
        val page = Uri.parse(tab.dataString)
        // The form copies four parameters from the login page's query and adds the member's
        // credentials.
        val form = listOf("client_id", "account_database_id", "state", "redirect_uri").joinToString("&") {
            "$it=" + Uri.encode(page.getQueryParameter(it)) } + "&login=omar%40example.org&password=quiet-river-3"
        // the redirect comes back to the open activity (singleTask)
        login.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(browse(page.buildUpon().clearQuery().build().toString(), form))))
        // The redirect's address, delivered to the open login activity, completes the sign-in.
        awaitUntil("omar signed in") { mainMember()?.mid == "member-omar" }
        awaitUntil("his rights") { Utils.getRealmInstance().where(KCRight::class.java).equalTo("mid", "right-omar-city").count() == 1L }
        awaitUntil("the login screen closed") { login.get().isFinishing }
        // The login activity finishes with RESULT_SUCCEED.
        assertEquals(SsoLoginActivity.RESULT_SUCCEED, shadowOf(login.get()).resultCode)

        openAccount(activity).withText("Sign out").performClick()
        // Sign-out starts a logout activity, which opens the logout page; the page's redirect is
        // delivered back to it.
        val logout = Robolectric.buildActivity(SsoLogoutActivity::class.java, started(activity)).setup()
        logout.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(browse(started(logout.get()).dataString!!))))
        awaitUntil("omar signed out") { mainMember() == null }
        awaitUntil("the logout screen closed") { logout.get().isFinishing }
    }

    @Test
    fun showsTheFailureThenCancelReturns() {
        startFresh()
        val login = Robolectric.buildActivity(SsoLoginActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("kioskapp://redirect/oauth2/login#state=no-token"))).setup()
        awaitUntil("the failure") { "Sign in failed." in texts(screen(login.get())) }
        assertNull(mainMember())
        // Cancel on the failure screen finishes the activity with RESULT_FAILED.
        screen(login.get()).withText("Cancel").performClick()
        assertTrue(login.get().isFinishing)
        assertEquals(SsoLoginActivity.RESULT_FAILED, shadowOf(login.get()).resultCode)
    }
}

@RunWith(RobolectricTestRunner::class)
class OffersTest : WithKioskServer() {

    /**
     * The offers screen shows both terms and their links, and subscribing is refused by the unpaid
     * store without adding any right.
     */
    @Test
    fun subscribingIsRefusedByTheUnpaidStore() {
        val activity = startFresh()
        installStore(activity)
        activity.onDisplayMenuAsked(KSMenuTypeItem.OFFERS)
        // The offers are waited for with a laid-out screen on each poll, for up to 30 seconds.
        awaitUntil("the offers", 30_000) { "Morning Courier, one month" in texts(screen(activity)) }
        val root = screen(activity)
        // the other term in the grid, with no included-titles link for its single version
        assertTrue(texts(root).containsAll(listOf("Morning Courier city edition, one month", "Your newspaper on every device", "Read it first")))
        // Only one term hides its included-titles link.
        assertEquals(1, findAll(root) { it.id == R.id.subscription_included_titles && it.visibility == View.GONE }.size)
        root.withText("Terms of sale").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Terms of sale opens in a web view dialog fragment, which the pop below removes again.
        assertTrue(activity.supportFragmentManager.fragments.any { it is KSWebViewDialogFragment })
        activity.supportFragmentManager.popBackStackImmediate()
        root.withText("Included titles").performClick()
        // The included titles screen lists the versions the offer covers.
        awaitUntil("the included titles") { "National edition" in texts(screen(activity)) }
        activity.supportFragmentManager.popBackStackImmediate()
        // Rights are counted before subscribing, so the refusal can be shown to leave them
        // unchanged.
        val rights = Utils.getRealmInstance().where(KCRight::class.java).count()
        root.findViewById<View>(R.id.main_subscribe_button).performClick()
        awaitUntil("the store's refusal") { ShadowToast.getTextOfLatestToast() != null }
        // The unpaid store's refusal shows the purchase-failure toast.
        assertEquals(activity.getString(R.string.ks_core_popup_purchase_failure), ShadowToast.getTextOfLatestToast())
        assertEquals(rights, Utils.getRealmInstance().where(KCRight::class.java).count())
    }
}
