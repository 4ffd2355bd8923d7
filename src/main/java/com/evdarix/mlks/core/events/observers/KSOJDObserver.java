/*
 * Sends an audience notification when a reader is presented. For CORE_PRESENT_READER events it
 * fills a configured URL template with a tag derived from the release and with the issue date,
 * then starts a GET request if the device is online. All other events and stream signals are
 * ignored.
 */
package com.evdarix.mlks.core.events.observers;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.utilities.general.KCHTTPRequest;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.utils.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

public final class KSOJDObserver implements Observer<KSEvent>
{
    @NonNull public final static String TAG = "KSOJDObserver";

    @NonNull public final KSRootActivity rootActivity;

    public KSOJDObserver(@NonNull KSRootActivity rootActivity)
    {
        this.rootActivity = rootActivity;
    }

    /**
     * A null Locale means no localization. Each field is zero-padded, so month 3 and day 7 become
     * "03" and "07" and the year always fills four digits.
     */
    @NonNull
    public static String formatIssueDate(@NonNull KCIssue issue)
    {
        // Example of result: 20181203
        return String.format((Locale) null, "%04d%02d%02d", issue.getYear(), issue.getMonth(), issue.getDay());
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(KSEvent ksEvent)
    {
        switch (ksEvent.getEvent())
        {
            case CORE_PRESENT_READER:
            {
                KSConfiguration config = rootActivity.getAppConfiguration();
                KCIssueRelease release = (KCIssueRelease) ksEvent.getInfos().get("release");
                final KCIssue issue = release != null ? release.getParentIssue() : null;
                final String OJD_TAG = config.ojdTag(release);
                final String OJD_URL = config.ojdURL();
                // The request is skipped when the tag, the URL template or the parent issue is
                // missing; a null release leads to a null issue.
                if (OJD_TAG != null && OJD_URL != null && issue != null) {
                    // Fill the {ojd} and {date} placeholders of the configured url
                    final String notifyURL = OJD_URL.replace("{ojd}", OJD_TAG)
                            .replace("{date}", formatIssueDate(issue));
                    // When offline, the notification is dropped, not queued.
                    if (Utils.isConnected(rootActivity)) {
                        Log.d(TAG, "Notify ojd (url=" + notifyURL + ")");
                        new KCHTTPRequest(rootActivity, KCHTTPRequest.Method.GET, notifyURL).start();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
