/*
 * Runs a single sign-out through a browser Custom Tab and hands the outcome back to the caller as
 * an activity result. A start with no intent data asks the view model for a logout form URL. A
 * non-empty URL opens in a Custom Tab, while a null or empty one goes straight to result handling.
 * A return with a URI, through onCreate's intent data or onNewIntent, goes to onLogoutResult,
 * which lets the view model finish and then closes with RESULT_SUCCEED. If fetching the URL fails,
 * the session-expired logout runs instead. Any remaining error shows an error view, whose cancel
 * button closes with RESULT_FAILED.
 */
package com.evdarix.mlks.module.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.evdarix.mlks.R
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.databinding.LoginSsoActivityBinding
import com.evdarix.mlks.module.login.contract.SsoLogoutContract
import com.evdarix.mlks.module.login.viewmodel.SsoLogoutViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SsoLogoutActivity : AppCompatActivity(), SsoLogoutContract.View {

    companion object {
        /**
         * Result codes set by goToBackWithResult, one for success and one for failure or cancel.
         */
        const val RESULT_SUCCEED = 0x530
        const val RESULT_FAILED = 0x405
        val TAG: String = SsoLogoutActivity::class.java.simpleName

        fun newIntent(from: Context) = Intent(from, SsoLogoutActivity::class.java)
            .apply {
                // With no history, the activity is not kept on the back stack once the user leaves
                // it. The browser's redirect back can therefore arrive as a fresh launch carrying
                // intent.data, handled in onCreate, or through onNewIntent if the instance is
                // still alive.
                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            }
    }

    /**
     * Assigned in onCreate, so every flow that reads it has to start from onCreate or later.
     */
    private lateinit var mLogoutViewModel: SsoLogoutContract.ViewModel

    /**
     * Holds every Rx subscription so that onDestroy can drop them all together.
     */
    private val disposables = CompositeDisposable()
    private lateinit var binding: LoginSsoActivityBinding
    /**
     * Read in onCreate and used only to tint the Custom Tab.
     */
    private lateinit var mConfiguration: KSConfiguration

    override fun goToBack() {
        finish()
    }

    override fun goToBackWithResult(hasSucceed: Boolean) {
        // Maps the flag to one of the two custom result codes before finishing, so the caller
        // always receives an explicit code.
        setResult(
            if (hasSucceed) {
                RESULT_SUCCEED
            }
            else {
                RESULT_FAILED
            }
        )
        finish()
    }

    /**
     * Cancelling the error view counts as a failed logout, not a plain back navigation.
     */
    override fun onCancelClicked() {
        goToBackWithResult(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LoginSsoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast assumes the application object is a KSApplication; any other Application class
        // throws ClassCastException here.
        val application = applicationContext as KSApplication
        val dependencies = application.dependencies
        mConfiguration = application.appConfiguration

        mLogoutViewModel = SsoLogoutViewModel(dependencies.credentialsRepository, dependencies.loginRepository)

        // Data present means the browser has returned to this activity. No data means the logout
        // flow is starting fresh.
        val resultUri = intent.data
        if (resultUri != null) {
            onLogoutResult(resultUri)
        }
        else {
            onLogoutStart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes all pending chains, so no callback reaches the views of a destroyed activity.
        disposables.clear()
    }

    override fun onLogoutResult(resultUri: Uri?) {
        Log.d(TAG, "onLogoutResult: resultUri: $resultUri")
        showLoading()

        // The view model receives only whether a URI arrived, not its content. Uri.EMPTY from
        // fetchLogoutFormUrl is non-null and so passes true, while onNewIntent with a null intent
        // or no data passes false.
        val disposable = mLogoutViewModel.onLogoutResult(resultUri != null)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLogoutSucceed() }, { e ->
                Log.e(TAG, "onLogoutFailed: error: $e")
                // No result is set on failure; the activity stays open until the user presses
                // cancel.
                showErrorMessage(e)
            })

        disposables.add(disposable)
    }

    override fun onLogoutSucceed() {
        Log.d(TAG, "onLogoutSucceed")
        goToBackWithResult(true)
    }

    // region User Actions

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // intent?.data is null when the intent or its data is missing, and onLogoutResult then
        // reports false to the view model.
        onLogoutResult(intent?.data)
    }

    // endregion User Actions

    // region Loading

    override fun showLoading() {
        binding.ssoLoginFallbackView.showLoading()
    }

    // endregion Loading

    // region Start login

    override fun onLogoutStart() {
        Log.d(TAG, "onLogoutStart:")
        showLoading()

        // On success this chain only logs, because the outcome comes later from the browser return
        // or from onLogoutResult. Any fetch error is rerouted to the session-expired logout, and
        // only its own failure reaches the error view.
        val disposable = fetchLogoutFormUrl()
            .onErrorResumeNext { e ->
                logoutOnSessionExpired(e)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ Log.d(TAG, "onLogoutStart: completed") }, { e ->
                Log.e(TAG, "onLogoutStart: error: $e")
                showErrorMessage(e)
            })

        disposables.add(disposable)
    }

    // endregion Start login

    // region Session Expired

    private fun logoutOnSessionExpired(e: Throwable): Completable {
        // On completion this finishes with RESULT_SUCCEED through onLogoutSucceed. Its errors
        // propagate to the error handler in onLogoutStart.
        return mLogoutViewModel.logoutOnSessionExpired(e)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                Log.d(TAG, "logoutOnSessionExpired: completed")
                onLogoutSucceed()
            }
    }

    // endregion Session Expired

    // region Logout Form Url

    private fun fetchLogoutFormUrl(): Completable {
        // A null or empty URL leaves nothing to open, so it is handled like a return with
        // Uri.EMPTY. ignoreElement drops the URL, leaving the caller only completion or error.
        return mLogoutViewModel.logoutFormUrl
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { logoutFormUrl ->
                when {
                    logoutFormUrl.isNullOrEmpty() -> onLogoutResult(Uri.EMPTY)
                    else -> openUrl(logoutFormUrl)
                }
            }
            .ignoreElement()
    }

    // endregion Logout Form Url

    // region SSO

    override fun openUrl(url: String) {
        // The same configured tint is used for the navigation bar, the toolbar and the secondary
        // toolbar.
        val colorSchemeParams: CustomTabColorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setNavigationBarColor(mConfiguration.navigationTintColor(applicationContext))
            .setToolbarColor(mConfiguration.navigationTintColor(applicationContext))
            .setSecondaryToolbarColor(mConfiguration.navigationTintColor(applicationContext))
            .build()

        // The same colors are registered for light and dark schemes, so the tab looks the same
        // whatever the system mode.
        CustomTabsIntent.Builder()
            .setShowTitle(false)
            .setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT, colorSchemeParams)
            .setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, colorSchemeParams)
            .build()
            .launchUrl(this, Uri.parse(url))
    }

    // endregion SSO

    // region Util Methods

    override fun showErrorMessage(throwable: Throwable) {
        // The icon and texts are fixed; the throwable only shows up in the callers' logs.
        binding.ssoLoginFallbackView.showMessage(
            R.drawable.wow_smiley_svg,
            R.string.logout_sso_error_title,
            R.string.logout_sso_error_message
        )
        // This button is the only exit from the error state, and it closes with RESULT_FAILED.
        binding.ssoLoginFallbackView.showCancelButton {
            onCancelClicked()
        }
    }

    // endregion Util Methods

}
