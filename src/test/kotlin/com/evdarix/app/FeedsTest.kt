/*
 * End-to-end Robolectric tests of the feeds, article pages and in-app web pages, run against the
 * kiosk server that WithKioskServer starts once per class. Each test first calls freshInstall, so
 * the Realm data and FileProvider roots left by an earlier test in the same JVM don't leak in. A
 * test drives the activity through its menu or a deep-link intent, then polls with awaitUntil,
 * which idles the main looper, until the expected fragment is in the main container. articleHtml
 * reads the HTML last loaded into an article WebView, which is where the paywall markup is
 * checked.
 */
package com.evdarix.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.kioskserver.FeedsEndpoint
import com.evdarix.mlks.R
import com.evdarix.mlks.WebActivity
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.module.base.KSWebViewDialogFragment
import com.evdarix.mlks.module.feed.KSFeedPagerFragment
import com.evdarix.mlks.module.feed.article.ArticleFragment
import com.evdarix.mlks.module.feed.article.KSArticlePagerFragment
import com.evdarix.mlks.module.feed.articleLoader.ArticleLoaderFragment
import com.evdarix.mlks.module.kiosk.KSKioskFragment
import com.google.android.material.tabs.TabLayout
import com.evdarix.mlks.module.lastDialogTexts
import com.evdarix.mlks.module.mainMember
import com.evdarix.mlks.module.openAccount
import com.evdarix.mlks.module.signIn
import com.evdarix.mlks.module.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import io.realm.Realm
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowConnectivityManager

/**
 * A new process on a fresh install: the tests of one JVM share the program's static state (the in-memory store, the
 * file provider's roots, which name the first test's folders).
 */
fun freshInstall() {
    // Deleting inside a transaction empties every Realm table. Clearing FileProvider's private
    // static sCache by reflection makes the next lookup rebuild its roots, so they name the
    // current test's folders.
    Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** The screen in the main container. */
fun KSRootActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.app_main_container)

/** The HTML an article page of the screen loaded. */
fun articleHtml(fragment: Fragment): String? =
    fragment.view?.findViewById<WebView>(R.id.screen_article_fragment_webview)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }

@RunWith(RobolectricTestRunner::class)
class FeedsTest : WithKioskServer() {

    /**
     * Runs before each test, so every test starts from an empty store.
     */
    @Before
    fun start() = freshInstall()

    /** The article at this position of the first feed, its page opened from the feeds. */
    private fun AppActivity.openArticle(position: Int): ArticleFragment {
        // Asks for the feeds on every call, so later steps can reopen an article after sign-in or
        // sign-out has put another screen in the container.
        onDisplayMenuAsked(KSMenuTypeItem.FEEDS)
        // Looked up again on each poll, because the RecyclerView and the holder at this adapter
        // position exist only once the feed pager is built and laid out.
        fun cell() = window.decorView.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(position)
        // Waits for both the pager and the cell, since the click below needs a bound holder at
        // that position.
        awaitUntil("the feeds") { screen() is KSFeedPagerFragment && cell() != null }
        cell()!!.itemView.performClick()
        // The article pager holds several child pages. The wait ends once a resumed child has HTML
        // loaded into its WebView.
        awaitUntil("the article page") { screen() is KSArticlePagerFragment && screen()!!.childFragmentManager.fragments.any { it.isResumed && articleHtml(it) != null } }
        // Takes the first resumed child and casts it; a child of another type here throws
        // ClassCastException.
        return screen()!!.childFragmentManager.fragments.first { it.isResumed } as ArticleFragment
    }

    @Test
    fun feedsShowTheirArticlesAndATapOpensTheArticlePage() {
        // launch sets up and idles the activity; get returns the AppActivity held by its
        // controller.
        val activity = launch().get()
        activity.onDisplayMenuAsked(KSMenuTypeItem.FEEDS)
        val root = activity.window.decorView
        // Waits on visible text in the whole decor view, which shows that the feed content has
        // arrived from the server.
        awaitUntil("the feed's articles") { "Harbour reopens after the storm" in texts(root) }
        assertTrue(activity.screen() is KSFeedPagerFragment)
        val tabs = root.findViewById<TabLayout>(R.id.tablayout)
        // One tab per feed, checked by title and in order.
        assertEquals(listOf("Headlines", "Sport"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // the paid article: its page has the paywall, whose buttons open the subscribe page and the login screen
        val page = activity.openArticle(1)
        val html = articleHtml(page)!!
        // The paywall is recognised by its script call app.clickConnection() in the markup. The
        // body text shows that the article itself was rendered as well.
        assertTrue(html.contains("The council voted the budget") && html.contains("app.clickConnection()"))
        val webView = page.requireView().findViewById<WebView>(R.id.screen_article_fragment_webview)
        // Fetches the object registered under the JavaScript name "app", the bridge the page's
        // script calls, and invokes its methods directly as a tap on the paywall would.
        val bridge = shadowOf(webView).getJavascriptInterface("app") as ArticleFragment.JSInterface
        bridge.clickSubscribe()
        // clickSubscribe loads the configured subscribe URL into this same WebView.
        assertEquals(activity.appConfiguration.rssGetSubscribeUrl(), webView.url)
        bridge.clickConnection()
        // Compared by simple class name, because LoginFragment is not imported here.
        awaitUntil("the login screen") { activity.screen()?.javaClass?.simpleName == "LoginFragment" }

        // signed in there, the member reads it in full; signed out, she gets the paywall again
        signIn(activity, "claire@example.org", "north-wind-42")
        // Sign-in finishes off the main thread, so the test polls mainMember until it is set.
        awaitUntil("claire signed in") { mainMember() != null }
        // Reopens the article through the feeds, so the new HTML reflects the member's current
        // rights.
        assertFalse(articleHtml(activity.openArticle(1))!!.contains("app.clickConnection()"))
        // The Sign out entry is found by its text in the account screen.
        openAccount(activity).withText("Sign out").performClick()
        awaitUntil("claire signed out") { mainMember() == null }
        assertTrue(articleHtml(activity.openArticle(1))!!.contains("app.clickConnection()"))

        // a free article has no paywall; its links open in the web screen
        val freePage = activity.openArticle(0)
        assertFalse(articleHtml(freePage)!!.contains("app.clickConnection()"))
        val freeWebView = freePage.requireView().findViewById<WebView>(R.id.screen_article_fragment_webview)
        // Calls the client as the WebView would for a link tap. The app should then start
        // WebActivity with the link in the URL extra rather than load it in place.
        shadowOf(freeWebView).webViewClient.shouldOverrideUrlLoading(freeWebView, "https://www.example.com/harbour")
        // Robolectric records started intents instead of starting them; the next two assertions
        // read the target class and the URL extra.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("https://www.example.com/harbour", started.getStringExtra("URL"))
    }

    @Test
    fun aDeepLinkedArticleLoadsFromTheServerAndAFailureOffersRetry() {
        // the server fails first: the loader offers retry, which then shows the article
        server.http.removeContext("/articles/")
        // Swaps the server's /articles/ handler for one that answers 503 with no body, so the
        // article loader has to show its error state.
        server.http.createContext("/articles/") { it.sendResponseHeaders(503, -1); it.close() }
        // A VIEW intent with the app's article deep link; the last path segment is the id of the
        // article requested.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("evdarix://com.evdarix.mlks/article/article-derby"))
        val activity = launch(link).get()
        val root = activity.window.decorView
        // The button becoming VISIBLE marks the loader's failure state.
        awaitUntil("the retry button") { root.findViewById<View>(R.id.article_loading_error_message_button)?.visibility == View.VISIBLE }
        assertTrue(activity.screen() is ArticleLoaderFragment)
        server.http.removeContext("/articles/")
        // Restores a handler that serves articles from the server's data through FeedsEndpoint and
        // then closes the exchange; only from now on can the retry succeed.
        server.http.createContext("/articles/") { FeedsEndpoint(server.data).handle(it); it.close() }
        root.findViewById<View>(R.id.article_loading_error_message_button).performClick()
        // The loader is replaced by the ArticleFragment in the main container.
        awaitUntil("the article") { activity.screen() is ArticleFragment && articleHtml(activity.screen()!!) != null }
        assertTrue(articleHtml(activity.screen()!!)!!.contains("A late equaliser"))
        // back leaves the article for the kiosk beneath it, and a second back asks to quit
        activity.onBackPressed()
        // The deep-linked article sits on top of the kiosk screen, so one back reveals the kiosk.
        awaitUntil("the kiosk") { activity.screen() is KSKioskFragment }
        activity.onBackPressed()
        // lastDialogTexts gives the texts of the last dialog shown; the quit dialog's title must
        // be among them.
        awaitUntil("the question to quit") { activity.getString(R.string.home_exit_dialog_title) in lastDialogTexts() }

        // an article the server doesn't have: not found, without retry
        val other = launch(Intent(Intent.ACTION_VIEW, Uri.parse("evdarix://com.evdarix.mlks/article/no-such-article"))).get()
        val otherRoot = other.window.decorView
        // A second activity in the same test. With the real handler back in place, an id the
        // server lacks gives the not-found text.
        awaitUntil("the not-found message") { other.getString(R.string.article_loading_error_not_found_message) in texts(otherRoot) }
        assertTrue(other.screen() is ArticleLoaderFragment)
        // GONE rather than merely hidden: a not-found result offers no retry.
        assertEquals(View.GONE, otherRoot.findViewById<View>(R.id.article_loading_error_message_button).visibility)
    }

    @Test
    fun inAppWebPagesLoadOrTellThereIsNoNetwork() {
        val activity = launch().get()
        val root = activity.window.decorView
        // Opens the given URL in a KSWebViewDialogFragment in the main container, with the
        // activity title taken from the string resource.
        activity.openUrlInApp(false, R.string.ks_privacy_policy_title, "${server.baseUrl}/privacy.html")
        awaitUntil("the web page") { activity.screen() is KSWebViewDialogFragment }
        assertEquals(activity.getString(R.string.ks_privacy_policy_title), activity.title)
        // The WebView's current URL must be exactly the address that was passed in.
        assertEquals("${server.baseUrl}/privacy.html", root.findViewById<WebView>(R.id.custom_web_view).url)

        // Leaves the first web page before the second request.
        activity.onBackPressed()
        val connectivity = shadowOf(activity.getSystemService(android.net.ConnectivityManager::class.java)) as ShadowConnectivityManager
        // A null active network makes the connectivity shadow report no connection, so the next
        // openUrlInApp shows its no-network text instead of a page.
        connectivity.setActiveNetworkInfo(null)
        activity.openUrlInApp(false, R.string.ks_terms_of_use_title, "${server.baseUrl}/terms.html")
        awaitUntil("the no-network message") { activity.getString(R.string.ks_core_popup_no_network_connection_text) in texts(root) }
    }
}
