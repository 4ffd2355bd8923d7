package com.evdarix.lib.mlkc.utilities.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.utilities.logger.FileLogger;

import java.io.File;

/**
 * Opens the user's mail app on a message to the support, with the technical details as its
 * signature and, when asked, the zipped log files attached.
 */
public class KCSupportEmail {

    public interface Listener {
        /**
         * The mail intent is ready and about to be started.
         */
        void onIntentReady(@NonNull Intent intent);
    }

    /**
     * The logs are zipped on the background thread; the mail app is opened from the main thread.
     */
    public static void sendSupportEmail(@NonNull KCContext kcContext, @NonNull String to, @Nullable String cc,
                                        @NonNull String subject, @NonNull String body, @NonNull String signature,
                                        boolean joinLogs, @Nullable Listener listener) {
        final Context context = kcContext.getAndroidContext();
        kcContext.getBackgroundHandler().post(() -> {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            if (cc != null) {
                intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body + signature);
            final String zippedLogs = joinLogs ? FileLogger.INSTANCE.getZippedLofFiles(context) : "";
            if (!zippedLogs.isEmpty()) {
                intent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(context, context.getPackageName() + ".logs", new File(zippedLogs)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            kcContext.getMainHandler().post(() -> {
                if (listener != null) {
                    listener.onIntentReady(intent);
                }
                final Activity activity = kcContext.getCurrentActivity();
                final Intent chooser = Intent.createChooser(intent, subject);
                if (activity != null) {
                    activity.startActivity(chooser);
                } else {
                    context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        });
    }
}
