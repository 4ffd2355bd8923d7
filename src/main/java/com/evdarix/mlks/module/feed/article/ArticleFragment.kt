/*
 * Shows one feed article, looked up in Realm by its mid, as HTML inside a WebView, and sends taps
 * on links and page buttons to the app. onCreate reads the mid from the arguments or the saved
 * state, opens Realm and registers a listener that reloads the HTML when the article's content
 * changes. onViewCreated then sets up the WebView, its link client and the JavaScript bridge
 * "app", and loads the HTML. The subscribe fallback swaps the page for a subscribe URL, and the
 * home action swaps the article back in. onDestroy removes the listeners and closes Realm.
 */
package com.evdarix.mlks.module.feed.article

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat

import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.R
import com.evdarix.mlks.WebActivity
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.databinding.ScreenArticleFragmentBinding
import com.evdarix.mlks.module.base.KSFragment
import io.realm.Realm

class ArticleFragment : KSFragment() {

    // region ----- FIELDS -----

    private lateinit var article: KCFeedArticle

    /**
     * Non-null only between onCreateView and onDestroyView; calls that may run outside that window
     * use ?. so they do nothing once the view is gone.
     */
    var binding: ScreenArticleFragmentBinding? = null

    /**
     * Key for the Realm query on "mid"; it is written back in onSaveInstanceState under the same
     * key read in onCreate.
     */
    private var articleMid: String? = null
    private var fromDeeplink: Boolean = false
    private var optionsMenu: Menu? = null
    private var shareMenuItem: MenuItem? = null

    /**
     * False while the WebView shows the subscribe page instead of the article; the home action
     * checks it to restore the article.
     */
    private var articleShown = true

    /**
     * Opened in onCreate and closed in onDestroy; the article object is read through it, so it
     * must stay open while the article is used.
     */
    private var realm: Realm? = null

    // endregion

    // region ----- FRAGMENT LIFECYCLE -----

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rootActivity.appConfiguration.updateIdfa(rootActivity)

        setHasOptionsMenu(true)

        // Saved state wins over the arguments, so a recreated fragment reopens the article it had.
        if (savedInstanceState == null) {
            articleMid = arguments?.getString("ARTICLE_MID")
            fromDeeplink = arguments?.getBoolean("isFromDeeplink") ?: false
        } else {
            articleMid = savedInstanceState.getString("ARTICLE_MID")
            fromDeeplink = savedInstanceState.getBoolean("isFromDeeplink")
        }

        // The mid is recorded in the feeds manager while this fragment lives and reset to null in
        // onDestroy.
        if (fromDeeplink) {
            val context = this.context?.applicationContext
            if (context is KSApplication) {
                context.dependencies.feedsManager.updateDeeplinkArticleMid(articleMid)
            }
        }

        realm = Utils.getRealmInstance()
        val article = realm!!.where(KCFeedArticle::class.java)
            .equalTo("mid", articleMid).findFirst()

        // With no matching article the activity goes back and article stays uninitialized, which
        // onViewCreated and onDestroy check before touching it.
        if (article == null) {
            activity?.onBackPressed()
            return
        }
        this.article = article
        // The listener fires on any change to the object, but only a reported change to "content"
        // reloads; loadArticleHtml does nothing when there is no view.
        article.addChangeListener<KCFeedArticle> { changedArticle, changeSet ->

            if (changeSet != null && changeSet.isFieldChanged("content")) {
                loadArticleHtml()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        optionsMenu = menu

        // The item has an empty title and shows only its icon; its itemId is what
        // onOptionsItemSelected compares against.
        shareMenuItem = menu.add("")
        shareMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)


        context?.let { context ->
            val shareDrawable = ContextCompat.getDrawable(context, R.drawable.ic_share)

            // Without the root activity the icon is set untinted.
            if (mRootActivity != null && shareDrawable != null) {
                shareDrawable.colorFilter = PorterDuffColorFilter(
                    mRootActivity!!.appConfiguration.navigationTintColorComplement(),
                    PorterDuff.Mode.SRC_IN)
            }

            shareMenuItem?.icon = shareDrawable
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ScreenArticleFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        releaseMenu()
        val context = this.context?.applicationContext
        (context as? KSApplication)?.dependencies?.feedsManager?.updateDeeplinkArticleMid(null)
        // The article may never have been set if the lookup in onCreate failed.
        if (this::article.isInitialized) {
            article.removeAllChangeListeners()
        }
        // Listeners are removed first, while the Realm backing the article is still open.
        realm?.close()
        realm = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // Returns false after sharing, so the event is not marked as consumed.
            shareMenuItem != null && item.itemId == shareMenuItem!!.itemId -> {
                rootActivity.appConfiguration.rssShareArticle(rootActivity, article)
                false
            }

            // While the subscribe page is shown, home clears the WebView history, reloads the
            // article and consumes the event; otherwise the default handling runs.
            item.itemId == android.R.id.home -> {
                 if (!articleShown) {
                     articleShown = true
                     binding!!.screenArticleFragmentWebview.clearHistory()
                     loadArticleHtml()
                     true
                 } else super.onOptionsItemSelected(item)
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("ARTICLE_MID", articleMid)
        outState.putBoolean("isFromDeeplink", fromDeeplink)
        super.onSaveInstanceState(outState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreate may have returned without an article, in which case the view is left
        // unconfigured.
        if (!this::article.isInitialized) {
            return
        }

        rootActivity.title = (article.feed?.title ?: "Article")

        // The WebView accepts third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding!!.screenArticleFragmentWebview, true)
        binding!!.screenArticleFragmentWebview.webViewClient = WebClient()

        binding!!.screenArticleFragmentWebview.settings.javaScriptEnabled = true
        binding!!.screenArticleFragmentWebview.settings.defaultFontSize = 18
        binding!!.screenArticleFragmentWebview.settings.domStorageEnabled = true
        binding!!.screenArticleFragmentWebview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        binding!!.screenArticleFragmentWebview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // Makes JSInterface reachable from page scripts as the object "app", which needs the
        // JavaScript setting enabled above.
        binding!!.screenArticleFragmentWebview.addJavascriptInterface(JSInterface(), "app")

        loadArticleHtml()
    }

    // endregion

    // region ----- ACTIONS -----

    private fun loadArticleHtml() {
        binding?.screenArticleFragmentWebview?.let {

            // The HTML is rebuilt from the feed configuration on each call, so a reload picks up
            // the current content.
            val html = mConfiguration.getArticleFeedConfiguration()
                .getArticleHtml(rootActivity, article)

            // The asset folder as base URL lets relative references in the HTML resolve to bundled
            // assets.
            binding?.screenArticleFragmentWebview
                ?.loadDataWithBaseURL(
                    "file:///android_asset/", html,
                    "text/html", "UTF-8", null
                )
        }
    }

    private fun openUrl(it: String) {
        // URLs with either of these two prefixes go to an external viewer via ACTION_VIEW; all
        // others open in WebActivity with the feed title, or "Article" when there is none.
        if (it.startsWith("https://paid.outbrain") || it.startsWith("http://paid.outbrain")) {
            rootActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
        } else {
            val intent = Intent(rootActivity, WebActivity::class.java)
            intent.putExtra("URL", it)
            intent.putExtra("TITLE", (article.feed?.title ?: "Article"))
            rootActivity.startActivity(intent)
        }
    }

    /**
     * The pager adapter calls this right after creating the fragment, before its view exists; in
     * that case it waits one second on the main looper and tries once through activateLigatus2,
     * otherwise it runs the page function at once.
     */
    fun triggerLigatus() {
        if (binding?.screenArticleFragmentWebview == null) {
            // The web view is not created yet: retry a bit later
            Handler(Looper.getMainLooper()).postDelayed({
                activateLigatus2()
            }, 1000)
        } else {
            binding?.screenArticleFragmentWebview?.loadUrl("javascript:activateLigatus()")
        }
    }

    /**
     * Does nothing if the view still does not exist after the delay.
     */
    private fun activateLigatus2() {
        binding?.screenArticleFragmentWebview?.loadUrl("javascript:activateLigatus()")
    }

    // endregion

    // region ----- UTILS -----

    private fun releaseMenu() {
        // Also called when the subscribe page replaces the article, which removes the share item
        // from the menu.
        shareMenuItem = null

        optionsMenu?.clear()
        optionsMenu = null
    }

    // endregion

    // region ----- WEB CLIENT -----

    /* WEB CLIENT */

    inner class WebClient : WebViewClient() {

        private fun cleanUrl(url : String) : String {
            return url.replace("about:/", "").replace("%22", "")
        }

        /**
         * Every link is handed to openUrl and true is returned, so the WebView never navigates
         * itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val cleanedUrl = cleanUrl(url)
            openUrl(cleanedUrl)
            return true
        }

        /**
         * Same as the overload above, except URLs containing "player.vimeo" are neither opened nor
         * loaded, since true is still returned.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val cleanedUrl = cleanUrl(request.url.toString())
            if (!cleanedUrl.contains("player.vimeo")) {
                openUrl(cleanedUrl)
            }
            return true
        }
    }

    // endregion

    // region ----- JAVASCRIPT INTERFACE -----

    /* WEB INTERFACE */

    inner class JSInterface {

        /**
         * Bridge methods are called off the UI thread, so the work is posted to it.
         */
        @JavascriptInterface
        fun clickConnection() {
            rootActivity.runOnUiThread { handleSignIn() }
        }

        @JavascriptInterface
        fun clickSubscribe() {
            rootActivity.runOnUiThread { handleSignUp() }
        }

        /**
         * Runs the configured sign-in listener if there is one, otherwise shows the account
         * module.
         */
        private fun handleSignIn() {
            val articleFeedConfiguration = rootActivity.appConfiguration.getArticleFeedConfiguration()

            val onSignInClickListener = articleFeedConfiguration.onSignInClickListener(rootActivity)
            onSignInClickListener?.invoke() ?: com.evdarix.mlks.utils.Utils.displayAccountModule(rootActivity, false)
        }

        private fun handleSignUp() {
            val articleFeedConfiguration = rootActivity.appConfiguration.getArticleFeedConfiguration()


            val onSignUpClickListener = articleFeedConfiguration.onSignUpClickListener(rootActivity)
            // Without a sign-up listener the subscribe URL replaces the article in the same
            // WebView, articleShown lets the home action return, and the share item is removed.
            onSignUpClickListener?.invoke() ?: let {
                binding!!.screenArticleFragmentWebview.loadUrl(rootActivity.appConfiguration.rssGetSubscribeUrl())
                articleShown = false
                releaseMenu()
            }
        }
    }

    // endregion

    // region ----- COMPANION OBJECT -----

    /* COMPANION OBJECT */

    companion object {
        /**
         * Delegates by the article's mid.
         */
        fun newInstance(article: KCFeedArticle): ArticleFragment {
            return newInstance(article.mid)
        }

        /**
         * Every instance built here is flagged as coming from a deeplink.
         */
        fun newInstance(articleId: String): ArticleFragment {
            val instance = ArticleFragment()
            instance.arguments = Bundle().apply {
                putString("ARTICLE_MID", articleId)
                putBoolean("isFromDeeplink", true)
            }
            return instance
        }
    }

    // endregion
}
