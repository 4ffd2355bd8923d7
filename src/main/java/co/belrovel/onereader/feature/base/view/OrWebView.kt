/*
 * A WebView for reading content that is also its own LifecycleOwner, so it can observe
 * line-spacing and text-size LiveData while attached: it is RESUMED on attach and DESTROYED on
 * detach. After each page load it injects a line-height style, then compares window.innerWidth and
 * innerHeight with the view's measured pixels. The resulting ratios turn touch coordinates into
 * CSS pixels for tap hit-testing and scale the header padding. Scroll direction, and taps outside
 * img or div elements, are reported through the hide-nav listener, and dark rendering follows
 * DisplayMode when FORCE_DARK is supported.
 */
package co.belrovel.onereader.feature.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import co.belrovel.onereader.data.DisplayMode

class OrWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : WebView(context, attrs, defStyle), LifecycleOwner {

    /**
     * Receives true when scrolling down, false when scrolling up, and null for a single tap on an
     * element that is neither an image nor a div.
     */
    private var shouldHideNavListener: ((Boolean?) -> Unit)? = null
    /**
     * CSS pixels per view pixel; both ratios stay 0 until the first page's measurement returns, so
     * earlier taps hit-test at the origin. Example: innerWidth 412 over measuredWidth 1080 gives
     * about 0.381.
     */
    private var widthRatio = 0F
    private var heightRatio = 0F
    /**
     * While null, no line-height style is injected.
     */
    private var lineSpacingMultiplier: Double? = null
    /**
     * The setter subscribes at once with this view as owner, so values are delivered only while
     * the lifecycle is active, that is after attach.
     */
    var lineSpacingLiveData: LiveData<Double>? = null
        set(value) {
            field = value
            observeLineSpacing()
        }
    var textSizeLiveData: LiveData<Double>? = null
        set(value) {
            field = value
            observeTextSize()
        }
    /**
     * Captured before any multiplier is applied, so text-size changes scale from this base instead
     * of compounding.
     */
    private val initialTextZoom = settings.textZoom
    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        setUpWebView()
        setDisplayMode()
    }

    fun setShouldHideNavListener(shouldHideNavListener: ((Boolean?) -> Unit)) {
        this.shouldHideNavListener = shouldHideNavListener
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return true
    }

    override val lifecycle: LifecycleRegistry
        get() = lifecycleRegistry

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun setUpWebView() {
        settings.javaScriptEnabled = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        webViewClient = object : WebViewClient() {
            // The new document has no injected style, so line spacing is reapplied on every load
            // before the ratios are measured again.
            override fun onPageFinished(view: WebView?, url: String?) {
                injectLineSpacingStyle()
                getInnerWidthAndHeight()
                super.onPageFinished(view, url)
            }
        }

        val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // Converts the tap from view pixels to CSS pixels; for example, a tap at x=540
                // with widthRatio 0.381 queries x=205. The y value is passed as a float.
                val tappedElement =
                    "(function() { return document.elementFromPoint(${(e.x * widthRatio).toInt()},${e.y * heightRatio}).nodeName;})();"
                evaluateJavascript(tappedElement) {
                    // The result is the JSON-encoded node name, such as "\"P\""; the
                    // case-insensitive substring test excludes IMG and DIV.
                    if (!it.contains("img", true) && !it.contains("div", true)) shouldHideNavListener?.invoke(null)
                }
                return false
            }
        })

        // The detector's return value decides whether WebView's own touch handling is skipped.
        setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
    }

    override fun isScrollContainer(): Boolean {
        return true
    }

    private fun injectHeaderPadding() {
        val attrs = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        // The action bar height in device pixels times heightRatio gives CSS pixels; for example,
        // 168 × 0.381 gives about 64px.
        val headerStyle = "header{padding-top:${attrs.getDimension(0, 0F).toInt() * heightRatio}px !important;};"
        attrs.recycle()
        val translatedHtml =
            "var style = document.createElement('style'); style.innerHTML = '$headerStyle'; document.head.appendChild(style);"
        evaluateJavascript(translatedHtml, null)
    }

    private fun injectLineSpacingStyle() {
        lineSpacingMultiplier?.let {
            // For example, 1.5 gives "1.5em". Each call appends a further style element, and the
            // later one wins by source order.
            val headerStyle = "* {line-height: ${it}em ;}"
            val translatedHtml =
                "var style = document.createElement('style'); style.innerHTML = '$headerStyle'; document.head.appendChild(style);"
            evaluateJavascript(translatedHtml, null)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Moving to RESUMED activates the observers, so each LiveData delivers its latest value.
        lifecycle.currentState = Lifecycle.State.RESUMED
        // Observers bound to this lifecycle are removed on DESTROYED, so each attach subscribes
        // again.
        observeLineSpacing()
        observeTextSize()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycle.currentState = Lifecycle.State.DESTROYED
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // A growing top offset means the content is moving down the page, so true is passed.
        shouldHideNavListener?.invoke(oldt < t)
    }

    private fun observeLineSpacing() {
        lineSpacingLiveData?.observe(this) { lineSpacingMultiplier -> setLineSpacingMuliplier(lineSpacingMultiplier) }
    }

    private fun observeTextSize() {
        textSizeLiveData?.observe(this) { multiplier -> setTextSizeMultiplier(multiplier) }
    }

    fun setDisplayMode(displayMode: DisplayMode = DisplayMode.AUTO) {
        // Without FORCE_DARK support, the settings are left untouched.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            when (displayMode) {
                DisplayMode.AUTO -> {
                    // AUTO follows the system night flag: NIGHT_YES forces dark on, while NO or
                    // UNDEFINED turns it off.
                    when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                        Configuration.UI_MODE_NIGHT_YES -> WebSettingsCompat.setForceDark(
                            this.settings, WebSettingsCompat.FORCE_DARK_ON
                        )

                        Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> WebSettingsCompat.setForceDark(
                            this.settings, WebSettingsCompat.FORCE_DARK_OFF
                        )

                        else -> return
                    }
                }

                DisplayMode.LIGHT -> WebSettingsCompat.setForceDark(
                    settings, WebSettingsCompat.FORCE_DARK_OFF
                )

                DisplayMode.DARK -> WebSettingsCompat.setForceDark(
                    settings, WebSettingsCompat.FORCE_DARK_ON
                )
            }
        }
    }

    fun setLineSpacingMuliplier(multiplier: Double) {
        lineSpacingMultiplier = multiplier
        injectLineSpacingStyle()
    }

    fun setTextSizeMultiplier(multiplier: Double) {
        // For example, an initial zoom of 100 with multiplier 1.25 gives 125; toInt truncates any
        // fraction.
        settings.textZoom = (initialTextZoom * multiplier).toInt()
    }

    private fun getInnerWidthAndHeight() {
        // Posted to the view's message queue, so it runs later on the UI thread rather than inside
        // the page-finished callback.
        post {
            // Heights are not in the same unit.  TopBar and image views are in `px`, window is in `css` px.
            evaluateJavascript("(function() { return window.innerHeight;})();") {
                // The header padding depends on heightRatio, so it is injected only once this
                // result arrives.
                heightRatio = it.toInt().toFloat() / measuredHeight
                injectHeaderPadding()
            }
            evaluateJavascript("(function() { return window.innerWidth;})();") {
                widthRatio = it.toInt().toFloat() / measuredWidth
            }
        }
    }
}
