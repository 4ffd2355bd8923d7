/*
 * Builds a mail intent, wraps it in a chooser and starts it, then hands the unwrapped intent to
 * the listener. With logs it uses a send intent typed as mail, so an attachment can travel with
 * it. Without logs it uses a mailto intent.
 */
package com.evdarix.lib.mlkc.utilities.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.utilities.logger.FileLogger;
import com.evdarix.lib.mlkc.utilities.logger.Log;

import java.io.File;

/**
 * A mail to the support opened in the user's mail app: the address, copy, subject, the text with the
 * technical signature under it and, when asked, the zipped logs of the app (shared through the
 * app's "&lt;package&gt;.logs" file provider).
 */
public final class KCSupportEmail {

    public static final String TAG = KCSupportEmail.class.getSimpleName();

    public interface Listener {
        void onIntentReady(Intent intent);
    }

    private KCSupportEmail() {
    }

    public static void sendSupportEmail(@NonNull KCContext kcContext, @NonNull String to, @Nullable String cc,
                                        @NonNull String subject, @NonNull String body, @NonNull String signature,
                                        boolean joinLogs, @Nullable Listener listener) {
        Context context = kcContext.getAndroidContext();
        Intent intent = new Intent(joinLogs ? Intent.ACTION_SEND : Intent.ACTION_SENDTO);
        if (joinLogs) {
            intent.setType("message/rfc822");
        } else {
            intent.setData(Uri.parse("mailto:"));
        }
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The signature is appended exactly as given, with no separator added between it and the
        // body.
        intent.putExtra(Intent.EXTRA_TEXT, body + signature);
        if (joinLogs) {
            String logs = FileLogger.INSTANCE.getZippedLofFiles(context);
            // An empty path skips the attachment, and the mail goes without logs.
            if (!logs.isEmpty()) {
                try {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths; the mail is then sent without logs.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".logs", new File(logs));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "The logs cannot be joined: " + e);
                }
            }
        }
        Intent chooser = Intent.createChooser(intent, subject);
        Activity activity = kcContext.getCurrentActivity();
        if (activity != null) {
            activity.startActivity(chooser);
        } else {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
        if (listener != null) {
            listener.onIntentReady(intent);
        }
    }
}
