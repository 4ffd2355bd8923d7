/*
 * Registers the device for push messages in a background job. enqueueWork schedules onHandleWork,
 * which reads the KC instance from the application and asks Firebase for the registration token.
 * When the token arrives, onTokenReceived stores it in KSActionsUtils.FIREBASE_TOKEN, sends it to
 * the push service, subscribes to the fixed topics and broadcasts REGISTRATION_COMPLETE locally.
 * The SENT_TOKEN_TO_SERVER preference records the outcome: false when fetching the token or the
 * server request fails, true after server success.
 */
package com.evdarix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evdarix.app.generated.BaseConfiguration;
import com.evdarix.lib.mlkc.KC;
import com.evdarix.lib.mlkc.KCConfig;
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestOperation;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.mlks.core.KSApplication;
import com.evdarix.mlks.utils.KCUtils;
import com.evdarix.mlks.utils.KSActionsUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppRegistrationIntentService extends JobIntentService {

    public static final String TAG = AppRegistrationIntentService.class.getName();
    /**
     * Every topic in this array is subscribed each time a token is received.
     */
    public static final String[] TOPICS = {"global", "mlkc"};

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * JobIntentService needs the same job id for all work queued for this service class.
     */
    public static final int JOB_ID = 1;

    /**
     * Set at the start of onHandleWork; sendRegistrationToServer does nothing while it is null.
     */
    @Nullable
    public KC kc;

    /**
     * Runs when the token task completes, after onHandleWork has already returned.
     */
    private void onTokenReceived(SharedPreferences sharedPreferences, Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
            // A failed fetch clears the sent flag, so an earlier success no longer counts.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
            return;
        }

        // Get new FCM registration token
        String token = task.getResult();
        Log.e("sendRegistrationToServer", "FCM registration token received");

        KSActionsUtils.FIREBASE_TOKEN = token;
        // Send the FCM registration token to the push server.
        sendRegistrationToServer(token);
        // The broadcast below goes out once the request is queued, before the server has answered.
        subscribeToTopics();
        // Notify that registration has completed.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    public final void subscribeToTopics() {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        for (String topic : TOPICS) {
            Log.e("subscribeTopics", topic);
            // Each subscription is started without waiting for its result.
            pubSub.subscribeToTopic(topic);
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        kc = ((KSApplication) getApplication()).getKC();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A listener added without an executor runs on the main thread.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenReceived(sharedPreferences, task));
    }

    /**
     * Registers the FCM registration token with the push service.
     *
     * @param token The new token.
     */
    public void sendRegistrationToServer(final String token) {
        if (kc == null) {
            // TODO error
            Log.e("sendRegistrationToServer", "MLKC null null");
            return;
        }

        // Builds a fresh AppConfiguration given the application context, so it can read its values
        // outside any activity.
        final BaseConfiguration configuration = new AppConfiguration();
        // The kiosk's identifiers are read from the resources, as in the root activity.
        configuration.setContext(getApplicationContext());
        final Set<String> carrouselSourceUrls = new HashSet<>();

        // The carousel source URL is optional; a null value leaves the set empty.
        if (configuration.marketingCarouselViewSourceUrlForCatalog() != null) {
            carrouselSourceUrls.add(configuration.marketingCarouselViewSourceUrlForCatalog());
        }

        // Build & save the configuration
        final KCConfig config = KCUtils.fromKSConfigAndSp(kc.context(), getApplicationContext(), configuration)
                                .withCarouselSourceUrls(carrouselSourceUrls);
        // The built configuration is loaded into the KC context before the register operation is
        // created.
        KCUtils.loadConfig(kc.context(), config);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Calls the push/register endpoint with the provider, device id and a nested params map
        // holding the token, package name and sandbox false.
        final KCAPIRequestOperation tokenOp = new KCAPIRequestOperation(kc.context(), "push", "register");
        tokenOp.addParam("push_provider", "google_play");
        tokenOp.addParam("device_id", kc.settings().getDeviceId(kc.context()));

        final Map<String, Object> pushparams = new HashMap<>();
        pushparams.put("token", token);
        pushparams.put("app_id", getApplicationContext().getPackageName());
        pushparams.put("sandbox", false);

        tokenOp.addParam("params", pushparams);
        tokenOp.setListener(new KCBaseOperation.Listener<KCAPIRequestOperation, KCAPIRequestOperation.Response>() {
            @Override
            public void onSuccess(KCAPIRequestOperation kcaiRequestOperation, KCAPIRequestOperation.Response response) {
                // The flag becomes true only on server success; a failure sets it back to
                // false.
                sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
            }

            @Override
            public void onFailure(KCAPIRequestOperation kcaiRequestOperation, KCBaseOperation.Error error) {
                // Token cannot be sent to server.
                sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
            }
        });

        // The operation runs after it is queued; only its listener updates SENT_TOKEN_TO_SERVER.
        kc.context().enqueueOperation(tokenOp);
    }

    /**
     * Entry point used by AppActivity; the job id ties the work to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, AppRegistrationIntentService.class, JOB_ID, intent);
    }
}
