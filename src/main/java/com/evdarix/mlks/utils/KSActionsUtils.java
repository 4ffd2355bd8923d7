package com.evdarix.mlks.utils;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.dependencyinjection.DIModule;
import com.evdarix.dependencyinjection.repository.remoteV4.RemoteV4Repository;
import com.evdarix.lib.mlkc.KC;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.dependencies.repository.rights.IRightsRepository;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.model.authentication.IAuthConfiguration;
import com.evdarix.lib.mlkc.model.authentication.LoginMethod;
import com.evdarix.lib.mlkc.operations.base.KCOperation;
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus;
import com.evdarix.lib.mlkc.utilities.general.KCSupportEmail;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.mlks.R;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSApplication;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.utilities.model.KSSetting;
import com.evdarix.networking.v4.model.dto.base.NetworkErrorResponseV4;
import com.evdarix.networking.v4.model.dto.member.AuthenticateMemberResponseV4;

import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.schedulers.Schedulers;

/**
 * Provide utility methods to help using KioskCore library: requesting, downloading and removing
 * issue content, purchasing terms, logging members in and sending support emails.
 */
public final class KSActionsUtils {

    /**
     * Tag used to identify logs from this class. Useful for log filtering in Logcat.
     */
    public static final String LOG_TAG = "KSActionsUtils";

    /**
     * Starts as null; this class neither reads nor writes it.
     */
    public static String FIREBASE_TOKEN = null;


    /**
     * Purchases the given {@link KCTerm} through {@link KCTerm#purchase(KCContext, KCTerm)}.
     *
     * @param kcContext the {@link KCContext} used for the purchase.
     */
    public static void purchaseTerm(@NonNull KCContext kcContext, KCTerm term) {
        KCTerm.purchase(kcContext, term);
    }

    /**
     * Requests the content of the given {@link KCIssue} with no specific release id.
     *
     * @param activity      the {@link KSRootActivity} from which to access the {@link KCContext} instance.
     * @param issue         the KioskCore {@link KCIssue} where the content is to be downloaded.
     * @param requestContext the request context to be used for the parts of this specific request.
     * @param heroImageView source image view containing the hero image for the current issue
     */
    public static void requestIssueContent(@NonNull KSRootActivity activity,
                                           @NonNull KCIssue issue,
                                           @NonNull RequestContext requestContext,
                                           ImageView heroImageView) {
        // A null release id lets getIssueReleaseToOpenOrInstall choose the release.
        requestIssueContent(activity, issue, null, requestContext, heroImageView);
    }

    /**
     * Requests the content of an issue, or of its parent issue when the issue is an add-in whose
     * parent has no right. Will determine the {@link KCIssueRelease} to open or install according to
     * {@link KCIssue#getIssueReleaseToOpenOrInstall(KCContext, KCIssue, String)}.
     * An error popup is shown when authentication is enabled, no member is authenticated and the
     * issue has neither a status nor a release to open or install.
     *
     * @param releaseId the specific releaseId to handle if needed
     */
    public static void requestIssueContent(@NonNull KSRootActivity activity,
                                           @NonNull KCIssue issue,
                                           @Nullable String releaseId,
                                           @NonNull RequestContext requestContext,
                                           @Nullable ImageView heroImageView) {
        // An add-in whose parent has no right is redirected to the parent. The recursion continues
        // up through parent add-ins until a parent has a right or is not an add-in.
        if (issue.getIsAddIn() && issue.getAddInParentIssue() != null && !issue.getAddInParentIssue().getHasRight()) {
            requestIssueContent(activity, issue.getAddInParentIssue(), releaseId, requestContext, heroImageView);
            return;
        }

        KC<KCContext> kc = activity.getKC();
        // We get the issue status.
        KCIssue.Status issueStatus = KCIssue.getStatus(issue);
        KCIssueRelease defaultRelease = KCIssue.getIssueReleaseToOpenOrInstall(kc.context(), issue, releaseId);
        KCMember member = KCMember.getMainAuthenticatedMember();
        // The error shows only when authentication is enabled, no member is logged in, the status
        // is NONE and no release can be opened or installed.
        if (activity.getAppConfiguration().memberEnableAuthentication() && member == null && issueStatus == KCIssue.Status.NONE && defaultRelease == null) {
            Utils.showMessage(activity, R.string.ks_core_popup_error_title, R.string.ks_core_popup_issue_cannot_be_downloaded);
        } else if (issueStatus != KCIssue.Status.NONE) {
            KCIssue.requestContent(kc.context(), issue, releaseId, requestContext, heroImageView);
        }
    }

    /**
     * Removes the content of the given {@link KCIssue} with no specific release id.
     *
     * @param kcContext the {@link KCContext} of the current activity
     * @param issue     the KioskCore {@link KCIssue} where the content is to be removed.
     */
    public static void removeIssueContent(@NonNull KCContext kcContext,
                                          @NonNull KCIssue issue) {
        removeIssueContent(kcContext, issue, null);
    }


    /**
     * Calls {@link KCIssue#removeContent(KCContext, KCIssue, String)} with the given
     * {@link KCContext}.
     *
     * @param kcContext the {@link KCContext} of the current activity
     * @param issue     the KioskCore {@link KCIssue} where the content is to be removed.
     */
    public static void removeIssueContent(@NonNull KCContext kcContext,
                                          @NonNull KCIssue issue,
                                          @Nullable String releaseMid) {
        KCIssue.removeContent(kcContext, issue, releaseMid);
    }


    /**
     * Validates the credentials, then authenticates the member and refreshes the rights and the
     * invalidated contents. A popup is shown when the credentials are invalid or when there is no
     * network connection.
     */
    public static void loginMember(@NonNull KSRootActivity activity, @Nullable String email, @Nullable String password) {
        //Validating inputs
        IAuthConfiguration authenticationModel = activity.getAppConfiguration().getAuthConfiguration();
        // The email is always required and a null password is always rejected. An empty password
        // is rejected only for LOGIN_PASSWORD_V4.
        if (email == null || email.equals("")
                || (password == null || (password.equals("") && authenticationModel.getLoginMethod() == LoginMethod.LOGIN_PASSWORD_V4))) {
            activity.showMessage(
                    activity.getString(R.string.ks_core_popup_error_title),
                    activity.getString(R.string.ks_core_popup_fail_authentication_text));
            return;
        }

        activity.getKC().context();

        // When offline, a fixed English popup is shown instead of string resources.
        if (Utils.isConnected(activity)) {

            // Assumes the application is a KSApplication; any other application class throws
            // ClassCastException.
            KSApplication context = (KSApplication) activity.getApplication();

            DIModule dependencies = context.getDependencies();
            IRightsRepository rightsRepository = dependencies.getRightsRepository();
            RemoteV4Repository remoteV4Repository = RemoteV4Repository.INSTANCE;
            // Steps run in order: STARTED event, authentication, saving the member, the member
            // store timestamp, rights invalidation and refresh, refreshing invalidated contents,
            // then the SUCCEEDED event. After observeOn, the later steps run on the io scheduler.
            // Any error skips the remaining steps, emits the error event and reaches
            // logLoginError.
            remoteV4Repository
                    .emitEvent(KCOperation.AUTHENTICATE_MEMBER, KcOperationStatus.STARTED)
                    .observeOn(Schedulers.io())
                    .andThen(
                            remoteV4Repository
                                    .authenticateMember(
                                            dependencies.getApiConfiguration(),
                                            email,
                                            password,
                                            activity.getKCContext()
                                    )
                                    .flatMapCompletable(authenticateMemberResponseV4 -> saveAuthenticatedMember(
                                            dependencies,
                                            email,
                                            password,
                                            activity,
                                            authenticateMemberResponseV4
                                    ))
                                    .doOnComplete(() -> updateMemberStore(dependencies))
                    )
                    .andThen(
                            rightsRepository.invalidate()
                                    .andThen(rightsRepository.refreshRights())
                                    .doOnComplete(() -> logRightsStep())
                    )
                    .doOnComplete(() -> refreshContents(activity))
                    .andThen(remoteV4Repository.emitEvent(KCOperation.AUTHENTICATE_MEMBER, KcOperationStatus.SUCCEEDED))
                    .onErrorResumeNext(ex -> emitAuthenticationError(ex))
                    .subscribe(() -> logLoginCompleted(), error -> {
                        logLoginError(error);
                        String message = error instanceof NetworkErrorResponseV4 ? ((NetworkErrorResponseV4) error).getErrorMessage() : error.getMessage();
                        activity.runOnUiThread(() -> activity.showMessage(activity.getString(R.string.ks_core_popup_error_title), message));
                    });
        } else {
            activity.showMessage("Error", "No network connection");
        }
    }

    /**
     * Declares throws Exception to fit RxJava's Action, which the doOnComplete callbacks use.
     */
    public static void updateMemberStore(DIModule dependencies) throws Exception {
        dependencies.getMemberStore().updateLastUpdateAtToNow();
        Log.d(LOG_TAG, "loginMember: member step: completed");
    }

    /**
     * Runs on the io scheduler, not the main thread.
     */
    public static void refreshContents(KSRootActivity activity) throws Exception {
        KCContext context = activity.getKCContext();
        context.refreshInvalidatedContents();
        Log.d(LOG_TAG, "loginMember: legacy step: completed'");
    }

    /**
     * The error event is emitted first, then the same throwable is raised again so subscribe's
     * error callback still sees it.
     */
    public static CompletableSource emitAuthenticationError(Throwable throwable) throws Exception {
        return RemoteV4Repository.INSTANCE
                .emitError(KCOperation.AUTHENTICATE_MEMBER, throwable)
                .andThen(Completable.error(throwable));
    }

    public static CompletableSource saveAuthenticatedMember(DIModule dependencies, String email, String password, KSRootActivity activity, AuthenticateMemberResponseV4 authenticateMemberResponseV4) throws Exception {
        return dependencies
                .getMemberStore()
                .saveConnectedMember(
                        email,
                        password,
                        authenticateMemberResponseV4.getMid(),
                        authenticateMemberResponseV4.getInfo(),
                        activity
                );
    }

    public static void logRightsStep() throws Exception {
        Log.d(LOG_TAG, "loginMember: rights step: completed");
    }

    public static void logLoginCompleted() throws Exception {
        Log.d(LOG_TAG, "loginMember: completed:");
    }

    public static void logLoginError(Throwable error) throws Exception {
        Log.e(LOG_TAG, "loginMember: error:", error);
    }

    /**
     * Downloads only when the issue is OWNED, its default release is DOWNLOADABLE or PAUSED, and
     * Wi-Fi-only is off or Wi-Fi is connected. With no default release the status is NONE and
     * nothing downloads.
     */
    public static void downloadIssueIfNeeded(@NonNull KSRootActivity activity,
                                             @NonNull KCIssue issue,
                                             boolean isUserClick) {
        KCContext kcContext = activity.getKCContext();
        KCIssueRelease issueRelease = KCIssue.getDefaultRelease(kcContext, issue);
        KCIssueRelease.Status issueReleaseStatus = issueRelease != null ? KCIssueRelease.getStatus(issueRelease) : KCIssueRelease.Status.NONE;
        Log.i(LOG_TAG, String.format(
                (Locale) null,
                "Download request for issue named %s with mid: %s (download status %d)",
                issue.getName(),
                issue.getMid(),
                issueReleaseStatus.toInt()
        ));
        // True when the Wi-Fi-only setting is on and Wi-Fi is not connected, including when there
        // is no connection at all.
        boolean enabledWifiAndConnectedByMobileData = KSSetting.getBoolean(
                kcContext,
                "WIFI_ONLY",
                false) && !Utils.isWifiConnected(activity);

        if (!enabledWifiAndConnectedByMobileData &&
                KCIssue.getStatus(issue) == KCIssue.Status.OWNED
                && (issueReleaseStatus == KCIssueRelease.Status.DOWNLOADABLE || issueReleaseStatus == KCIssueRelease.Status.PAUSED)) {
            // User clicks pass RequestContext(3); other callers pass RequestContext.none().
            KCIssueRelease.download(kcContext, issueRelease, isUserClick ? new RequestContext(3) : RequestContext.none());
        }
    }

    /**
     * Without a support receiver no email is sent and the listener is never called. Logs are
     * attached when forced or when the configuration always asks for them.
     */
    public static void sendSupportEmail(@NonNull KSRootActivity activity, boolean forceSendLogs, KCSupportEmail.Listener listener) {
        KSConfiguration appConfiguration = activity.getAppConfiguration();
        String contactSupportReceiver = appConfiguration.aboutContactSupportReceiver();
        String contactSupportCC = appConfiguration.aboutContactSupportCC();
        boolean joinLogsToEmail = forceSendLogs || activity.getAppConfiguration().shouldAlwaysJoinLogsToSupportMail();

        if (contactSupportReceiver != null) {
            KC<KCContext> kc = activity.getKC();
            // A null app version becomes an empty string in the signature.
            String appVersion = appConfiguration.appVersion();

            KCSupportEmail.sendSupportEmail(
                    kc.context(),
                    contactSupportReceiver,
                    contactSupportCC,
                    activity.getString(R.string.ks_support_email_title),
                    activity.getString(R.string.ks_support_email_content) + "\n\n\n\n--\n\n",
                    Utils.getTechnicalInfosForEmailSignature(
                            activity.getKCContext(),
                            activity.getString(R.string.app_name),
                            appVersion == null ? "" : appVersion,
                            String.valueOf(appConfiguration.appBuildNumber()),
                            activity.getResources().getConfiguration().locale.getDisplayCountry()
                    ) + activity.getAppConfiguration().textToAddToMailSignature(),
                    joinLogsToEmail,
                    listener
            );
        }
    }
}
