/*
 * Works in two halves. Execute announces the start and then, on the main thread, opens the system
 * account chooser, limited to Google accounts, from the current activity. The picked account comes
 * back through onActivityResult, which hashes the account name into the new device id and marks
 * the id as coming from an account. Finish turns the recorded result into the matching listener
 * event. Without a current activity the operation fails at once.
 */
package com.evdarix.lib.mlkc.operations.standard;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.utilities.general.KCMD5;

/**
 * Lets the user pick the Google account of the device and takes the device id from it (its MD5),
 * so that the rights bound to the device follow the account from one device to another. The
 * picker's answer comes back through {@link KCContext#onActivityResult}.
 */
public class KCUpdateDeviceIdFromGoogleAccountOperation extends KCBaseOperation<KCUpdateDeviceIdFromGoogleAccountOperation, KCUpdateDeviceIdFromGoogleAccountOperation.Response> {

    public interface ContextListener extends KCContextListener {
        void contextWillStartUpdatingDeviceIdFromGoogleAccount(@NonNull KCUpdateDeviceIdFromGoogleAccountOperation operation);

        void contextDidFinishUpdatingDeviceIdFromGoogleAccount(@NonNull KCUpdateDeviceIdFromGoogleAccountOperation operation);

        void contextDidFailToUpdateDeviceIdFromGoogleAccount(@NonNull KCUpdateDeviceIdFromGoogleAccountOperation operation);
    }

    public static class Response {
        @NonNull
        public final String accountName;

        public Response(@NonNull String accountName) {
            this.accountName = accountName;
        }
    }

    /**
     * onActivityResult compares against this code to recognise the chooser's answer and ignores
     * any other code, so it must not clash with other request codes used by the app's activities.
     */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 4201;

    public KCUpdateDeviceIdFromGoogleAccountOperation(@NonNull KCContext context) {
        super(context, Worker.BACKGROUND);
    }

    @Override
    public void execute() {
        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextWillStartUpdatingDeviceIdFromGoogleAccount(this));
        // The activity lookup and the chooser launch are posted to the context's main handler,
        // while the operation itself runs on the background worker.
        mKCCtx.getMainHandler().post(() -> {
            final Activity activity = mKCCtx.getCurrentActivity();
            if (activity == null) {
                triggerFailure("No activity to pick the account from");
                return;
            }
            // Only accounts of type com.google are listed; the null arguments leave the chooser's
            // other options at their defaults.
            final Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    null, null, null, null);
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        });
    }

    /**
     * A cancelled chooser, a missing intent or an intent without an account name all end as
     * failure. For a picked account the device id becomes encode of its name, so the same account
     * picked on two devices gives the same id on both.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CODE_PICK_ACCOUNT) {
            return;
        }
        final String accountName = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (resultCode != Activity.RESULT_OK || accountName == null) {
            triggerFailure("No account picked");
            return;
        }
        mKCCtx.getSettings().setDeviceId(mKCCtx, KCMD5.encode(accountName));
        mKCCtx.getSettings().setIsGoogleAccountDeviceId(true);
        triggerSuccess(new Response(accountName));
    }

    @Override
    public void finish() {
        if (getResultError() != null) {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailToUpdateDeviceIdFromGoogleAccount(this));
        } else {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFinishUpdatingDeviceIdFromGoogleAccount(this));
        }
    }
}
