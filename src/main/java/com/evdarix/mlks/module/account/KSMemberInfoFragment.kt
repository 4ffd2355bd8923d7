/*
 * Builds the account screen in code and handles logout. onCreateView stacks cards inside a
 * scrolling vertical layout: the signed-in member's login, the member fields that the app
 * configuration lists, a logout button, an optional restore-purchases button and an optional
 * external account section. Pressing logout runs an Rx chain. It first decides whether to log out
 * at all, asking for confirmation when downloads are pending, then picks the logout path from the
 * configured login method. The resulting disposable is kept in mDisposables alongside the
 * fragment's other subscriptions.
 */
package com.evdarix.mlks.module.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.evdarix.dependencyinjection.DIProvider
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.R
import com.evdarix.mlks.core.ui.form.KSButtonPrimary
import com.evdarix.mlks.core.ui.form.KSLabeledText
import com.evdarix.mlks.module.account.usecase.LogoutUseCase
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.module.login.SsoLogoutActivity
import com.evdarix.mlks.utils.KSActionsUtils
import com.evdarix.mlks.utils.RestoreUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class KSMemberInfoFragment : KSFragment() {

    companion object {
        /**
         * Tag for the log lines written when the logout chain completes or fails.
         */
        val TAG = KSMemberInfoFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without a root activity there is nothing to read the configuration from, so no view is
        // created.
        val ctx = mRootActivity ?: return null

        // Converts 10 dp to pixels and rounds to the nearest integer, with ties going to the even
        // value. Density 2.75 gives 27.5, which becomes 28; density 1.5 gives 15. The result
        // serves as margin, padding and separator height.
        val margin = Math.rint((10 * resources.displayMetrics.density).toDouble()).toInt()

        val appConfig = ctx.appConfiguration

        val scrollView = ScrollView(ctx)
        scrollView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val lnl = LinearLayout(ctx)
        lnl.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lnl.setPadding(
            appConfig.themeDefaultPadding(ctx),
            appConfig.themeDefaultPadding(ctx),
            appConfig.themeDefaultPadding(ctx),
            appConfig.themeDefaultPadding(ctx)
        )
        lnl.orientation = LinearLayout.VERTICAL
        scrollView.addView(lnl)

        // One LayoutParams instance is shared by every KSLabeledText below, so each labelled row
        // gets the same margin on all four sides.
        val marginParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        marginParams.setMargins(margin, margin, margin, margin)

        val member = KCMember.getMainAuthenticatedMember()

        if (member != null) {
            // The login row appears only when the login is neither null nor empty.
            var loginDisplayed = member.login.isNullOrEmpty().not()
            val memberInfos = appConfig.memberDisplayedInfos()
            // The info card depends only on the configuration returning a map. An empty map still
            // produces the card and its title, with no rows.
            val infosDisplayed = memberInfos != null

            // The login card is added whenever a member is signed in, even when neither a title
            // nor a login row will go inside it.
            val loginSection = CardView(ctx)
            loginSection.setPadding(margin, margin, margin, margin)
            lnl.addView(loginSection)

            val loginSectionContainer = LinearLayout(ctx)
            loginSectionContainer.orientation = LinearLayout.VERTICAL
            loginSection.addView(loginSectionContainer)

            // The shared form title goes in the login card if that card will hold the login, the
            // info card, or both.
            if (loginDisplayed || infosDisplayed) {
                val loginTitleText = TextView(ctx)
                loginTitleText.setText(R.string.ks_account_member_form_title)
                loginTitleText.setTextColor(appConfig.themeH3Color())
                loginTitleText.textSize = appConfig.themeH3FontSize(requireContext())
                loginTitleText.typeface = appConfig.themeH3FontFace(ctx)
                loginTitleText.setPadding(margin, margin, margin, margin)
                loginSectionContainer.addView(loginTitleText)
            }

            if (loginDisplayed) {
                val loginLabeledText = KSLabeledText(ctx)
                loginLabeledText.layoutParams = marginParams
                loginLabeledText.setLabel(R.string.ks_account_member_form_label_login)
                loginLabeledText.setText(member.login)
                loginSectionContainer.addView(loginLabeledText)
            }

            if (infosDisplayed) {
                val infosSection = CardView(ctx)
                infosSection.setPadding(margin, margin, margin, margin)
                lnl.addView(infosSection)

                val infosSectionContainer = LinearLayout(ctx)
                infosSectionContainer.orientation = LinearLayout.VERTICAL
                infosSection.addView(infosSectionContainer)

                val infoTitleText = TextView(ctx)
                infoTitleText.setText(R.string.ks_account_member_form_account_info)
                infoTitleText.setTextColor(appConfig.themeH3Color())
                infoTitleText.textSize = appConfig.themeH3FontSize(requireContext())
                infoTitleText.typeface = appConfig.themeH3FontFace(ctx)
                infoTitleText.setPadding(margin, margin, margin, margin)
                infosSectionContainer.addView(infoTitleText)

                // memberInfos cannot be null here because infosDisplayed required it. Each key is
                // shown as the label, and each value is a key path resolved through the
                // configuration. Entries whose path resolves to null are skipped.
                for (field in memberInfos!!) {
                    val infoName = field.key
                    val info = appConfig.memberInfoForKeyPath(field.value)
                    if (info != null) {
                        val infoLabeledText = KSLabeledText(ctx)
                        infoLabeledText.layoutParams = marginParams
                        infoLabeledText.setLabel(infoName)
                        infoLabeledText.setText(info)
                        infosSectionContainer.addView(infoLabeledText)
                    }
                }
            }
        }

        // These two separators stack, giving a gap of twice the margin above the logout button.
        val separator1 = View(ctx)
        separator1.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            margin
        )
        lnl.addView(separator1)

        val separator2 = View(ctx)
        separator2.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            margin
        )
        lnl.addView(separator2)

        val logoutButton = KSButtonPrimary(ctx)
        logoutButton.setText(R.string.ks_account_member_form_logout_button_text)
        logoutButton.setOnClickListener {
            onLogoutClicked()
        }
        lnl.addView(logoutButton)

        val separator4 = View(ctx)
        separator4.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            margin
        )
        lnl.addView(separator4)

        // The restore button appears only when the configuration allows purchase restore. It reads
        // mRootActivity when clicked, not when the view is built.
        if (appConfig.kioskAllowPurchasesRestore()) {
            val restorePurchaseButton = KSButtonPrimary(ctx)
            restorePurchaseButton.setText(R.string.ks_purchases_restore)
            restorePurchaseButton.setOnClickListener {
                RestoreUtils.restore(mRootActivity!!.applicationContext, mRootActivity!!.kcContext.purchaseManager)
            }
            lnl.addView(restorePurchaseButton)
        }

        val separator3 = View(ctx)
        separator3.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            margin
        )
        lnl.addView(separator3)

        // The whole external account section depends on the URL being non-null. The title, message
        // and button text are read from the configuration without further checks.
        if (appConfig.memberExternalAccountManagementUrl() != null) {
            val externalAccountTitle = TextView(requireContext())
            externalAccountTitle.setTextColor(appConfig.themeH1Color())
            externalAccountTitle.typeface = appConfig.themeH1FontFace(requireContext())
            externalAccountTitle.textSize = appConfig.themeH1FontSize()
            externalAccountTitle.text = appConfig.memberExternalAccountManagementTitle()
            lnl.addView(externalAccountTitle)

            val externalAccountMessage = TextView(requireContext())
            externalAccountMessage.setTextColor(appConfig.themeH3Color())
            externalAccountMessage.typeface = appConfig.themeH3FontFace(requireContext())
            externalAccountMessage.textSize = appConfig.themeH3FontSize(requireContext())
            externalAccountMessage.text = appConfig.memberExternalAccountManagementMessage()
            lnl.addView(externalAccountMessage)

            val separator4 = View(requireContext())
            separator4.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                margin
            )
            lnl.addView(separator4)

            val externalAccountButton = KSButtonPrimary(ctx)
            externalAccountButton.text = appConfig.memberExternalAccountManagementButtonText()
            // The URL is read again at click time and opened with ACTION_VIEW, so the system picks
            // the handling app.
            externalAccountButton.setOnClickListener {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(appConfig.memberExternalAccountManagementUrl())
                    )
                )
            }
            lnl.addView(externalAccountButton)
        }

        return scrollView
    }

    override fun getTitle(ctx: Context): String {
        return ctx.getString(R.string.ks_account_title)
    }

    /**
     * Clicking logout runs the sequence: pending-download check, optional confirmation, then the
     * logout path for the configured login method.
     */
    private fun onLogoutClicked() {
        val ctx = rootActivity
        // Without a DIProvider application there are no repositories to log out through, so the
        // click does nothing.
        if (ctx.applicationContext !is DIProvider) return

        val diModule = (ctx.applicationContext as DIProvider).dependencies
        val loginRepository = diModule.loginRepository
        // The member is read once per click. With no signed-in member, the chain emits false and
        // ends without logging out.
        val member = KCMember.getMainAuthenticatedMember()

        val authConfiguration = diModule.authConfiguration

        // The defer means the decision is taken at subscription. subscribeOn keeps that step, and
        // any dialog, on the main thread. observeOn moves the logout work that follows onto the io
        // scheduler.
        val disposable = Single.defer {
            if (member == null) Single.just(false) else {
                // With a download or installation pending, the user's answer in the dialog
                // decides. Otherwise logout goes ahead straight away.
                if (Utils.isAnyPendingDownloadOrInstallation()) {
                    askLogoutConfirmation()
                } else {
                    Single.just(true)
                }
            }
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .flatMapCompletable { shouldLogout ->
                if (shouldLogout) {
                    // OAUTH2_V5 and LOGIN_PASSWORD_V5 have their own paths. Every other login
                    // method goes through loginRepository.logout().
                    when (authConfiguration.loginMethod) {
                        LoginMethod.OAUTH2_V5 -> {
                            // The chain is on the io scheduler here, so it switches back to the
                            // main thread before starting the SSO logout activity.
                            Completable.complete()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete {
                                    startSsoLogout()
                                }
                        }
                        LoginMethod.LOGIN_PASSWORD_V5 -> {
                            LogoutUseCase(
                                credentialsRepository = diModule.credentialsRepository,
                                loginRepository = loginRepository
                            ).logoutMemberV5()
                        }
                        else -> {
                            loginRepository.logout()
                        }
                    }
                } else {
                    // Reached when there is no member or the user cancelled the dialog. The chain
                    // completes without any logout call.
                    Completable.complete()
                }
            }
            .subscribe({
                Log.d(TAG, "onLogoutClicked: completed")
            }, {
                // Failures are only logged, and the screen stays as it is.
                Log.e(TAG, "onLogoutClicked: error: " + it.message)
                it.printStackTrace()
            })

        // Stored so the subscription is tracked with the fragment's other disposables.
        mDisposables.add(disposable)
    }

    /**
     * Called once the logout stream has completed.
     */
    private fun startSsoLogout() {
        // requireContext throws if the fragment is no longer attached when the completion runs.
        val context = requireContext()
        startActivity(SsoLogoutActivity.newIntent(context))
    }

    // Remove download contents
    private fun removeDownloadContents() {
        // Finds every issue release whose rawStatus is downloading, paused, queued, installing or
        // downloaded. The conditions are joined by or(), so any single status matches. The content
        // of each release's parent issue is then removed.
        Utils.getRealmInstance()
            .where(KCIssueRelease::class.java)
            .equalTo("rawStatus", KCIssueRelease.Status.DOWNLOADING.toInt()).or()
            .equalTo("rawStatus", KCIssueRelease.Status.PAUSED.toInt()).or()
            .equalTo("rawStatus", KCIssueRelease.Status.QUEUED.toInt()).or()
            .equalTo("rawStatus", KCIssueRelease.Status.INSTALLING.toInt()).or()
            .equalTo("rawStatus", KCIssueRelease.Status.DOWNLOADED.toInt())
            .findAll()
            .forEach { release ->
                val issue = release.parentIssue
                // Releases with no parent issue are skipped.
                if (issue != null) {
                    KSActionsUtils.removeIssueContent(rootActivity.kcContext, issue)
                }
            }
    }

    /**
     * Returns a Single that emits the user's choice from a warning dialog: true for OK, false for
     * cancel.
     */
    private fun askLogoutConfirmation(): Single<Boolean> {
        return Single.create { emitter ->
            AlertDialog.Builder(rootActivity)
                .setMessage(R.string.ks_core_popup_warning_logout_will_cancel_download)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    removeDownloadContents()
                    // Download contents are removed on the main thread before true is emitted, so
                    // the logout path starts only after that removal.
                    emitter.onSuccess(true)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    emitter.onSuccess(false)
                }
                .show()
        }
    }
}
