/*
 * The login screen's MVP view. onViewCreated builds the presenter from the application's
 * dependencies and configuration. After that, each lifecycle callback is forwarded to the
 * presenter, which pushes back item models to render, navigation requests and the purchase-restore
 * flow. Restoring registers updateDeviceListener on kcContext and then starts a device-id update
 * from the Google account. When that update finishes, the listener runs RestoreUtils.restore.
 * onStop unregisters the listener.
 */
package com.evdarix.mlks.module.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.lib.mlkc.operations.standard.KCUpdateDeviceIdFromGoogleAccountOperation
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.module.login.contract.LoginContract
import com.evdarix.mlks.module.login.interactors.LoginExternalInteractor
import com.evdarix.mlks.module.login.interactors.LoginGoogleInteractor
import com.evdarix.mlks.module.login.interactors.LoginMailInteractor
import com.evdarix.mlks.module.login.interactors.LoginSupportInteractor
import com.evdarix.mlks.module.login.items.LoginAdapter
import com.evdarix.mlks.module.login.items.LoginLinkItem
import com.evdarix.mlks.module.login.items.LoginMailItem
import com.evdarix.mlks.module.login.items.LoginSectionItem
import com.evdarix.mlks.module.login.models.LoginItemModel
import com.evdarix.mlks.module.login.models.LoginLinkItemModel
import com.evdarix.mlks.module.login.models.LoginMailItemModel
import com.evdarix.mlks.module.login.models.LoginSectionItemModel
import com.evdarix.mlks.module.login.presenter.LoginPresenter
import com.evdarix.mlks.module.login.usecase.LoginUseCase
import com.evdarix.mlks.utils.KSActionsUtils
import com.evdarix.mlks.utils.RestoreUtils

class LoginFragment : KSFragment(), LoginContract.View {

	private lateinit var recyclerView: RecyclerView
	private lateinit var presenter: LoginContract.Presenter
	/**
	 * Only the finish callback does anything. The listener is added in restorePurchase and removed
	 * in onStop.
	 */
	private val updateDeviceListener: KCUpdateDeviceIdFromGoogleAccountOperation.ContextListener = object : KCUpdateDeviceIdFromGoogleAccountOperation.ContextListener {
		override fun contextWillStartUpdatingDeviceIdFromGoogleAccount(operation: KCUpdateDeviceIdFromGoogleAccountOperation) {
			// not used
		}

		override fun contextDidFailToUpdateDeviceIdFromGoogleAccount(operation: KCUpdateDeviceIdFromGoogleAccountOperation) {
			// not used
		}

		override fun contextDidFinishUpdatingDeviceIdFromGoogleAccount(operation: KCUpdateDeviceIdFromGoogleAccountOperation) {
			// The restore runs with the root activity and the purchase manager owned by its
			// kcContext.
			RestoreUtils.restore(rootActivity, rootActivity.kcContext.purchaseManager)
		}
	}

	companion object {
		fun newInstance(): LoginFragment = LoginFragment()
	}

	//region Overrides

	/**
	 * [LoginContract.View]
	 */
	override fun hideKeyboard() {
		// Nothing happens if the view has no window token or the input service is missing.
		val imm = rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
		view?.rootView?.windowToken?.let { windowToken ->
			imm?.hideSoftInputFromWindow(windowToken, 0)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.login_fragment, container, false)
		recyclerView = view.findViewById(R.id.account_fragment_recycler_view)
		// Items are laid out as a single vertical, non-reversed list.
		recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// The presenter is built in onViewCreated, so it exists by the time any of these lifecycle
		// forwards run.
		presenter.onViewDestroyed()
	}

	override fun onPause() {
		super.onPause()
		presenter.onViewPaused()
	}

	override fun onResume() {
		super.onResume()
		presenter.onViewResumed()
	}

	override fun onStart() {
		super.onStart()
		presenter.onViewStarted()
	}

	override fun onStop() {
		super.onStop()
		// The listener is removed before the presenter stops. A device-id update that completes
		// after the fragment stops then no longer triggers a restore.
		rootActivity.kcContext.removeListener(updateDeviceListener)
		presenter.onViewStopped()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The presenter must exist before onViewCreated is forwarded and before onStart and the
		// later callbacks that use it.
		initPresenter()
		presenter.onViewCreated()
	}

	override fun restorePurchase() {
		// The listener is registered before the update starts, so its finish callback is not
		// missed.
		rootActivity.kcContext.addListener(updateDeviceListener)
		showAccountSelection()
	}

	override fun showLogin(loginItemsModels: List<LoginItemModel>) {
		// The adapter is rebuilt on every call. Each model becomes the matching item's Data by its
		// concrete type, and any other subclass throws. A missing loginClickListener is replaced
		// by a two-argument no-op.
		recyclerView.adapter = LoginAdapter(loginItemsModels.map {
			when (it) {
				is LoginLinkItemModel -> LoginLinkItem.Data(
					description = it.description,
					buttonText = it.buttonText,
					buttonClickListener = it.buttonClickListener
				)
				is LoginMailItemModel -> LoginMailItem.Data(
					it.isDescriptionEnabled,
					it.isIdentifierEnabled,
					it.isPasswordEnabled,
					it.isResetPasswordEnabled,
					it.loginClickListener ?: { _, _ -> },
					it.resetPasswordClickListener,
				)
				is LoginSectionItemModel -> LoginSectionItem.Data(
					title = it.title
				)
				else -> throw RuntimeException("showLogin: error: item not recognized: ${it.javaClass}")
			}
		})
	}

	override fun getTitle(ctx: Context) = ctx.getString(R.string.ks_account_title)

	//endregion


	//region Overrides

	override fun goToMailClient() {
		KSActionsUtils.sendSupportEmail(rootActivity, false, null)
	}

	override fun goToUrl(url: String) {
		rootActivity.openUrl(false, url)
	}

	override fun showAccountSelection() {
		// When called directly rather than through restorePurchase, no listener is registered
		// here, so no restore follows the update.
		rootActivity.kcContext.updateDeviceIdFromGoogleAccount()
	}

	override fun goToSsoLogin() {
		// The intent carries no external parameters, so SsoLoginActivity begins by fetching the
		// login form URL.
		startActivity(SsoLoginActivity.newIntent(rootActivity))
	}

	//endregion



	//region Private

	private fun initPresenter() {
		// The cast assumes the application object is a KSApplication.
		val dependencies = (requireContext().applicationContext as KSApplication).dependencies
		val config = (requireContext().applicationContext as KSApplication).appConfiguration
		val authConfig = config.getAuthConfiguration()

		val loginExternalInteractor = LoginExternalInteractor(requireContext(), config)
		val loginGoogleInteractor = LoginGoogleInteractor(requireContext(), rootActivity, config)
		// The mail interactor's use case works on the credentials, member and rights repositories.
		val loginMailInteractor = LoginMailInteractor(rootActivity, authConfig, LoginUseCase(dependencies.credentialsRepository, dependencies.memberRepository, dependencies.rightsRepository))
		val loginSupportInteractor = LoginSupportInteractor(requireContext(), config)
		presenter = LoginPresenter(this, loginExternalInteractor, loginGoogleInteractor, loginMailInteractor, loginSupportInteractor)
	}

	//endregion
}
