/*
 * Runs an SSO login in a Custom Tab and returns a success or failure result code. Without a data
 * URI, the view model supplies the login form URL, which opens in the tab. With a data URI, from
 * the launching intent or from onNewIntent, the view model completes the login. Rx work runs on
 * the io scheduler and delivers on the main thread. Subscriptions collect in disposables, which
 * are cleared in onDestroy. Any error shows a fallback message whose cancel button finishes with
 * RESULT_FAILED.
 */
package com.evdarix.mlks.module.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.R
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.databinding.LoginSsoActivityBinding
import com.evdarix.mlks.module.login.contract.SsoLoginContract
import com.evdarix.mlks.module.login.viewmodel.SsoLoginViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SsoLoginActivity : AppCompatActivity(), SsoLoginContract.View {


	companion object {
		val TAG = SsoLoginActivity::class.java.simpleName

		/**
		 * These custom codes are passed to setResult by goToBackWithResult.
		 */
		const val RESULT_SUCCEED = 1328
		const val RESULT_FAILED = 1029

		const val EXTERNAL_RAW_PARAMETERS_KEY = "EXTERNAL_KEY"

		fun newIntent(from: Context, externalParameters: String? = null) = Intent(
			from, SsoLoginActivity::class.java
		).apply {
			// The extra is added only when externalParameters is non-null.
			addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
			externalParameters?.let {
				putExtra(EXTERNAL_RAW_PARAMETERS_KEY, it)
			}
		}
		const val REQUEST_CODE = 4394
	}

	internal lateinit var configuration: KSConfiguration
	internal lateinit var viewModel: SsoLoginContract.ViewModel
	private val disposables = CompositeDisposable()
	private lateinit var binding: LoginSsoActivityBinding

	//region Overrides

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = LoginSsoActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)
		val dependencies = (applicationContext as KSApplication).dependencies
		configuration = (applicationContext as KSApplication).appConfiguration
		val externalParameters = intent.getStringExtra(EXTERNAL_RAW_PARAMETERS_KEY)
		viewModel = SsoLoginViewModel(dependencies.credentialsRepository, dependencies.memberRepository, dependencies.rightsRepository)
		// A data URI means the activity was launched by the login redirect. Otherwise the login
		// starts from scratch.
		intent.data?.let {
			onLoginResult(it)
		} ?: onLoginStart(externalParameters)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Clearing disposes pending subscriptions, so their callbacks no longer reach the binding
		// after destruction.
		disposables.clear()
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		// A redirect delivered to the existing instance carries the result URI. If the intent or
		// its data is null, null is passed on.
		onLoginResult(intent?.data)
	}

	//endregion


	//region Overrides SsoLoginContract.View

	override fun onCancelClicked() {
		goToBackWithResult(false)
	}

	override fun showLoading() = binding.ssoLoginFallbackView.showLoading()

	override fun goToBack() {
		Log.d(TAG, "goToBack:")
		finish()
	}

	override fun goToBackWithResult(hasSucceed: Boolean) {
		Log.d(TAG, "goToBackWithResult: $hasSucceed")
		setResult(if (hasSucceed) RESULT_SUCCEED else RESULT_FAILED)
		finish()
	}

	override fun openUrl(url: String) {
		Log.d(TAG, "openUrl: $url")
		// The same tint colour is used for the navigation bar, the toolbar and the secondary
		// toolbar.
		val colorSchemeParams = CustomTabColorSchemeParams.Builder()
			.setNavigationBarColor(configuration.navigationTintColor(applicationContext))
			.setToolbarColor(configuration.navigationTintColor(applicationContext))
			.setSecondaryToolbarColor(configuration.navigationTintColor(applicationContext)).build()

		// The tab opens with the title hidden and the same colours in light and dark schemes.
		CustomTabsIntent.Builder()
			.setShowTitle(false)
			.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT, colorSchemeParams)
			.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, colorSchemeParams).build()
			.launchUrl(this, Uri.parse(url))
	}

	override fun onLoginResult(resultUri: Uri?) {
		Log.d(TAG, "onLoginResult: resultUri: $resultUri")
		showLoading()
		// The emitted value is ignored. Any success finishes with RESULT_SUCCEED.
		val disposable = viewModel.onLoginResult(resultUri).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
			onLoginSucceed()
		}, {
			Log.e(TAG, "onLoginResult: error: $it")
			showErrorMessage(it)
		})
		disposables.add(disposable)
	}

	override fun onLoginStart(externalParameters: String?) {
		Log.d(TAG, "onLoginStart: external:$externalParameters")
		showLoading()
		// On success the emitted URL is opened in a Custom Tab.
		val disposable = viewModel.getLoginFormUrl(externalParameters).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
			Log.d(TAG, "onLoginStart: login form url: $it")
			openUrl(it)
		}, {
			Log.e(TAG, "onLoginStart: error: $it")
			showErrorMessage(it)
		})
		disposables.add(disposable)
	}

	override fun onLoginSucceed() {
		Log.d(TAG, "onLoginSucceed")
		goToBackWithResult(true)
	}

	override fun showErrorMessage(throwable: Throwable) {
		throwable.printStackTrace()

		// The loading state is replaced by an error message and a cancel button.
		binding.ssoLoginFallbackView.showMessage(
			R.drawable.wow_smiley_svg,
			R.string.login_sso_error_title,
			R.string.login_sso_error_message,
		)

		binding.ssoLoginFallbackView.showCancelButton {
			onCancelClicked()
		}
	}

	//endregion
}
