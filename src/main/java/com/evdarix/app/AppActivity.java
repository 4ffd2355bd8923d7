/*
 * Turns app events from the inherited mKSEvents stream into analytics calls on
 * KruxEventAggregator, and shows kiosk messages carried by intents. onCreate subscribes an
 * observer that sends each handled KSEvent type to one track method. Four of the seven track
 * methods record a page view with a jel_action and sometimes a hashed user id. All seven then fire
 * an event with an action_type and the App_Android perimeter, and three add a yyyy-MM-dd edition
 * date read from the event's info map. onCreate also queues push registration when notifications
 * are enabled, and both onCreate and onNewIntent pass their intent to handleIntent.
 */
package com.evdarix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.androidsdk.aggregator.KruxEventAggregator;
import com.evdarix.app.generated.BaseActivity;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.krux.R;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Relies on BaseActivity for mConfiguration, mKSEvents, getAppConfiguration and
 * isReaderActivityJustFinished.
 */
public final class AppActivity extends BaseActivity {

    /**
     * Records the home page view with user_logged "1" when a main authenticated member exists and
     * "0" otherwise; only in the logged-in case is user_id set.
     */
    public final void trackAppStart() {
        final Bundle eventParams = new Bundle();
        final Bundle userParams = new Bundle();
        final KCMember mainAuthenticatedMember = KCMember.getMainAuthenticatedMember();

        // page view
        eventParams.putString("jel_action", "Ouverture_app");
        eventParams.putString("user_logged", mainAuthenticatedMember != null ? "1" : "0");
        if (mainAuthenticatedMember != null) {
            // The login is sent only as its MD5 hex digest, never as plain text.
            userParams.putString("user_id", md5Hex(mainAuthenticatedMember.getLogin()));
        }

        // Page-level values go in eventParams and user-level values in userParams; the two bundles
        // stay separate in the call.
        KruxEventAggregator.trackPageView("CRX_Journal_Android_Homepage", eventParams, userParams);

        // fire event
        final Bundle kdps = new Bundle();
        kdps.putString("action_type", "Ouverture_app");
        kdps.putString("perimeter_type", "App_Android");

        // Every track method fires under this same event id, so action_type is the only field that
        // tells the actions apart.
        KruxEventAggregator.fireEvent("KYCBwe7r", kdps);

        // The verbose log line appears only when the configuration turns on debug mode; the event
        // is fired either way.
        if (mConfiguration.kruxIsDebug()) {
            Log.v("krux", "fireEvent: APP_START");
        }
    }

    /**
     * Uses the same login page name as trackLoginOk and trackLoginPrompt, told apart only by
     * jel_action; userParams stays empty because no member is known here.
     */
    public final void trackLoginError() {
        final Bundle eventParams = new Bundle();
        final Bundle userParams = new Bundle();

        eventParams.putString("jel_action", "Login_Error");

        KruxEventAggregator.trackPageView("CRX_Journal_Android_LoginPage", eventParams, userParams);

        // fire event
        final Bundle kdps = new Bundle();
        kdps.putString("action_type", "Login_Error");
        kdps.putString("perimeter_type", "App_Android");

        KruxEventAggregator.fireEvent("KYCBwe7r", kdps);

        if (mConfiguration.kruxIsDebug()) {
            Log.v("krux", "fireEvent at CORE_FAIL_LOGIN");
        }
    }

    /**
     * Fires an event with no page view. The date comes from the parent issue of the release stored
     * under "release"; if the release or its parent is missing, edition_download is simply left
     * out.
     */
    public final void trackDownloadEdition(final Map<String, Object> infos) {
        final Bundle kdps = new Bundle();
        kdps.putString("action_type", "Download_Edition");
        kdps.putString("perimeter_type", "App_Android");

        // A missing key gives null and skips the date, but a value of another type under "release"
        // throws ClassCastException.
        final KCIssueRelease release = (KCIssueRelease) infos.get("release");
        if (release != null && release.getParentIssue() != null) {
            // Locale.US keeps the yyyy-MM-dd output independent of the device locale.
            kdps.putString("edition_download", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(release.getParentIssue().getDate()));
        }

        KruxEventAggregator.fireEvent("KYCBwe7r", kdps);

        if (mConfiguration.kruxIsDebug()) {
            Log.v("krux", "fireEvent at CORE_FINISH_DOWNLOAD");
        }
    }

    /**
     * Hashes the member passed in the event's info map, not the current main member that
     * trackAppStart reads.
     */
    public final void trackLoginOk(final Map<String, Object> infos) {
        final Bundle eventParams = new Bundle();
        final Bundle userParams = new Bundle();

        eventParams.putString("jel_action", "Login_OK");

        final KCMember member = (KCMember) infos.get("member");
        if (member != null) {
            userParams.putString("user_id", md5Hex(member.getLogin()));
        }

        KruxEventAggregator.trackPageView("CRX_Journal_Android_LoginPage", eventParams, userParams);

        // fire event
        final Bundle kdps = new Bundle();
        kdps.putString("action_type", "Login_OK");
        kdps.putString("perimeter_type", "App_Android");

        KruxEventAggregator.fireEvent("KYCBwe7r", kdps);

        if (mConfiguration.kruxIsDebug()) {
            Log.v("krux", "fireEvent at CORE_FINISH_LOGIN");
        }
    }

    /**
     * Unlike the download and open methods, this reads a KCIssue under "issue" directly, so no
     * parent lookup is needed before formatting its date.
     */
    public final void trackPurchaseIssue(final Map<String, Object> infos) {
        final Bundle kdps = new Bundle();
        kdps.putString("action_type", "Clic_Achat");
        kdps.putString("perimeter_type", "App_Android");

        final KCIssue issue = (KCIssue) infos.get("issue");
        if (issue != null) {
            kdps.putString("edition_achat", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(issue.getDate()));
        }

        KruxEventAggregator.fireEvent("KYCBwe7r", kdps);

        if (mConfiguration.kruxIsDebug()) {
            Log.v("krux", "fireEvent at CORE_FINISH_PURCHASE_ISSUE");
        }
    }

    public final void trackLoginPrompt() {
        final Bundle eventParams = new Bundle();
        final Bundle userParams = new Bundle();

        eventParams.putString("jel_action", "Login_Prompt");

        KruxEventAggregator.trackPageView("CRX_Journal_Android_LoginPage", eventParams, userParams);

        // fire event
        final Bundle kdps = new Bundle();
        kdps.putString("action_type", "Login_Prompt");
        kdps.putString("perimeter_type", "App_Android");

        KruxEventAggregator.fireEvent("KYCBwe7r", kdps);

        if (mConfiguration.kruxIsDebug()) {
            Log.v("krux", "fireEvent at CORE_PRESENT_LOGIN");
        }
    }

    /**
     * Mirrors trackDownloadEdition, writing the parent issue's date under edition_open instead.
     */
    public final void trackOpenEdition(final Map<String, Object> infos) {
        final Bundle kdps = new Bundle();
        kdps.putString("action_type", "Open_Edition");
        kdps.putString("perimeter_type", "App_Android");

        final KCIssueRelease release = (KCIssueRelease) infos.get("release");
        if (release != null && release.getParentIssue() != null) {
            kdps.putString("edition_open", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(release.getParentIssue().getDate()));
        }

        KruxEventAggregator.fireEvent("KYCBwe7r", kdps);

        if (mConfiguration.kruxIsDebug()) {
            Log.v("krux", "fireEvent at CORE_PRESENT_READER");
        }
    }

    /**
     * Hashes the string's bytes, in the platform default charset, with MD5. Each of the 16 digest
     * bytes becomes two lowercase hex digits, high nibble first, giving 32 characters. For
     * example, byte 0xA7 gives (0xA7 & 0xf0) >> 4 = 10, which is 'a', then 0xA7 & 0x0f = 7, giving
     * "a7". Returns null if MD5 is unavailable.
     */
    public final String md5Hex(final String self) {
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(self.getBytes());
            final byte[] bytes = digest.digest();
            int len = bytes.length;
            // Two hex characters per byte, so the capacity is 32 for a 16-byte digest.
            StringBuilder buf = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Masking before the shift promotes the byte to an int in 0..240, so a negative
                // byte cannot sign-extend and the shifted value stays in 0..15.
                buf.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
                buf.append(Character.forDigit(bytes[i] & 0x0f, 16));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Shows an alert only when the intent carries KIOSK_DISPLAY_MESSAGE; its text is the message,
     * its title comes from the app configuration, and the button only dismisses it.
     */
    public void handleIntent(final Intent intent) {
        if (intent.hasExtra("KIOSK_DISPLAY_MESSAGE")) {
            new AlertDialog.Builder(this).setTitle(getAppConfiguration().kioskTitle(getApplicationContext()))
                    .setMessage(intent.getStringExtra("KIOSK_DISPLAY_MESSAGE"))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // NOOP
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Errors and completion on the event stream are ignored; only onNext does any work.
        mKSEvents.subscribe(new Observer<KSEvent>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull KSEvent ksEvent) {
                switch (ksEvent.getEvent()) {
                    case APP_START:
                        // No app-start hit is sent while isReaderActivityJustFinished() returns
                        // true.
                        if (!isReaderActivityJustFinished()) {
                            trackAppStart();
                        }
                        break;
                    case CORE_FINISH_DOWNLOAD:
                        trackDownloadEdition(ksEvent.getInfos());
                        break;
                    case CORE_FINISH_LOGIN:
                        trackLoginOk(ksEvent.getInfos());
                        break;
                    case CORE_FINISH_PURCHASE_ISSUE:
                        trackPurchaseIssue(ksEvent.getInfos());
                        break;
                    case CORE_FAIL_LOGIN:
                        trackLoginError();
                        break;
                    case CORE_PRESENT_LOGIN:
                        trackLoginPrompt();
                        break;
                    case CORE_PRESENT_READER:
                        trackOpenEdition(ksEvent.getInfos());
                        break;
                    // Event types with no case here are not tracked.
                    default:
                        break;
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        // The service ignores the intent's contents, so an empty intent is enough to start
        // registration.
        if (getAppConfiguration().pushEnableNotifications()) {
            AppRegistrationIntentService.enqueueWork(this, new Intent());
        }

        // Handles a kiosk message in the intent that launched the activity.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Uses the intent passed in, because getIntent() still returns the launch intent unless
        // setIntent is called.
        handleIntent(intent);
        super.onNewIntent(intent);
    }
}
