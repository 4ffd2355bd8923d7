/*
 * Base dialog fragment that shows a WebView with a progress bar and an error layout. All of these
 * are reached through a view binding that exists only between onCreateContentView and
 * onDestroyView. onViewCreated tints the progress bar and error views with the app's theme color.
 * It then installs a WebView client that shows the progress bar while a page loads, passes page
 * starts to an optional listener and cancels pages with SSL errors. setURL loads a page only when
 * a binding exists and the device is connected; otherwise it shows a no-network message.
 */
package com.evdarix.mlks.module.base

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.evdarix.mlks.R
import com.evdarix.mlks.databinding.FragmentBaseWebViewBinding
import com.evdarix.mlks.utils.Utils

public abstract class KSBaseWebViewDialogFragment : KSDialogFragment() {

    private var binding: FragmentBaseWebViewBinding? = null
    public var pageStartedListener: OnPageStartedListener? = null
    /**
     * Stored in its own field so that setCacheMode called before the view exists still takes
     * effect when onViewCreated configures the settings.
     */
    private var cacheMode = WebSettings.LOAD_DEFAULT

    /**
     * Returns null when there is no root activity or context. The binding then stays null, and
     * getBinding would throw.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        if (mRootActivity != null && context != null) {
            binding = FragmentBaseWebViewBinding.inflate(inflater, container, false)
            getBinding().root
        } else {
            null
        }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tintProgressBar()
        updateTintColors()

        getBinding().customWebView.isVerticalScrollBarEnabled = false
        getBinding().customWebView.isHorizontalScrollBarEnabled = false

        getBinding().customWebView.webViewClient = object : KSWebViewClient(mRootActivity) {

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // Page callbacks can arrive after the fragment is detached, when requireContext
                // and the binding are no longer usable.
                if (isAdded) {
                    getBinding().progressBar.visibility = View.GONE

                    // On large screens the dialog keeps its current width but is stretched to full
                    // height once the page has loaded.
                    if (Utils.isLargeScreen(requireContext())) {
                        dialog?.window?.let { window ->
                            window.setLayout(
                                window.attributes.width,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }
                    }
                }
            }

            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                if (isAdded) {
                    getBinding().progressBar.visibility = View.VISIBLE
                }

                // A listener returning true handles the start itself and skips the default
                // handling. If it returns false, or if no listener is set, super.onPageStarted
                // runs.
                pageStartedListener?.onPageStarted(webView, url, favicon)?.let {
                    if (!it) super.onPageStarted(webView, url, favicon)
                } ?: run {
                    super.onPageStarted(webView, url, favicon)
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                // Cancelling stops the page from loading over the failed certificate. The safe
                // call on binding tolerates a view that is already destroyed.
                handler?.cancel()
                binding?.errorLayout?.visibility = View.VISIBLE
            }
        }

        getBinding().customWebView.settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            // The label is needed because inside apply a bare cacheMode would refer to the
            // WebSettings property, not this fragment's field.
            setCacheMode(this@KSBaseWebViewDialogFragment.cacheMode)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        }
    }

    public fun setCacheMode(cacheMode: Int) {
        this.cacheMode = cacheMode
        // Without a binding, only the field is updated; onViewCreated applies it later.
        binding?.let { binding ->
            val webSettings = binding.customWebView?.settings
            webSettings?.cacheMode = cacheMode
        }
    }

    public fun setURL(url: String) {
        val context = context ?: return
        // Returns silently when the fragment has no context or no view.
        if (binding == null) return

        when {
            // Loads only when the view exists and the device is connected. When the view exists but
            // there is no connection, a no-network message is shown: a Toast on large screens and a
            // Snackbar elsewhere.
            binding?.progressBar != null && Utils.isConnected(context) -> {
                getBinding().customWebView.loadUrl(url)
            }
            else -> {
                if (Utils.isLargeScreen(context)) {
                    Toast.makeText(
                        context,
                        R.string.ks_core_popup_no_network_connection_text,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Snackbar.make(
                        requireView(),
                        R.string.ks_core_popup_no_network_connection_text,
                        Snackbar.LENGTH_LONG
                    ).run {
                        // -1 means no custom background color is configured
                        val color = mRootActivity?.run {
                            appConfiguration.snackbarCustomBackgroundColor(applicationContext)
                        } ?: -1

                        if (color != -1) {
                            view.setBackgroundColor(color)
                        }
                        show()
                    }
                }

                // The progress bar is hidden because no load was started.
                getBinding().progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing when there is no root activity.
     */
    public fun updateTintColors() {
        mRootActivity?.let { rootActivity ->
            getBinding().oupsTextView.setTextColor(
                rootActivity.appConfiguration.themeMainTintColor(
                    requireContext()
                )
            )
            getBinding().smileyIcon.setColorFilter(
                rootActivity.appConfiguration.themeMainTintColor(
                    requireContext()
                )
            )
        }
    }

    public fun tintProgressBar() {
        getBinding().progressBar.indeterminateDrawable.constantState
        // The drawable is copied and mutated so that the color filter does not change other
        // progress bars that share the same drawable state.
        val drawable: Drawable? =
            getBinding().progressBar.indeterminateDrawable.constantState?.newDrawable()?.mutate()

        // This throws if mRootActivity is null. A view, and so onViewCreated, exists only when
        // mRootActivity was non-null at creation.
        val color: Int = mRootActivity!!.appConfiguration.themeMainTintColor(requireContext())
        drawable?.setColorFilter(
            PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        )
        getBinding().progressBar.indeterminateDrawable = drawable
    }

    /**
     * Only one listener is kept; a new one replaces the old one, and null removes it.
     */
    public fun addOnPageStartedListener(onPageStartedListener: OnPageStartedListener?) {
        this.pageStartedListener = onPageStartedListener
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops references to the destroyed views. getBinding throws until a
        // new view is created.
        binding = null
    }

    /**
     * Returning true tells the WebView client that the page start was handled and that its default
     * handling is skipped.
     */
    public interface OnPageStartedListener {
        public fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ): Boolean
    }

    /**
     * Throws when no view exists, so callers must run only between view creation and
     * onDestroyView.
     */
    public fun getBinding(): FragmentBaseWebViewBinding {
        return binding!!
    }
}
