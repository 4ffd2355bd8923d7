package com.evdarix.lib.mlkc.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.operations.standard.KCFetchRemoteCategoriesOperation;
import com.evdarix.lib.mlkc.operations.standard.KCUpdateDeviceIdFromGoogleAccountOperation;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.lib.mlkc.utilities.purchase.KCPurchaseManager;
import com.evdarix.lib.mlkc.utilities.purchase.backend.KCIPurchaseBackend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kiosk core's context: its settings, the threads its operations run on, its listeners, the
 * purchase manager and what is to be fetched again. Operations are started with
 * {@link #enqueueOperation(KCBaseOperation)}; the listeners are told on the main thread.
 */
public class KCContext {

    public static final String TAG = KCContext.class.getSimpleName();

    /**
     * Gives the activity in front, which purchases and account pickers need.
     */
    public interface CurrentActivityGetter {
        @Nullable
        Activity getCurrentActivity();
    }

    /**
     * Told when the member or the rights have to be fetched again (the refresh repository).
     */
    public interface InvalidateContentListener {
        void invalidateMainMember();

        void invalidateRights();
    }

    @NonNull
    private final Context androidContext;
    @NonNull
    private final KCContextSettings settings;
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @NonNull
    private final Handler backgroundHandler;
    @NonNull
    private final Handler rssHandler;
    @NonNull
    private final List<KCContextListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private InvalidateContentListener refreshListener;
    @Nullable
    private CurrentActivityGetter currentActivityGetter;
    @Nullable
    private Activity rootActivity;
    @Nullable
    private KCPurchaseManager purchaseManager;

    private boolean catalogInvalidated = true;
    private boolean categoriesInvalidated = true;
    private boolean termsInvalidated = true;
    private boolean carouselsInvalidated = true;
    private boolean tagsInvalidated = true;

    public KCContext(@NonNull Context androidContext) {
        this.androidContext = androidContext;
        this.settings = new KCContextSettings(androidContext);
        backgroundHandler = startWorker("KCContext-background");
        rssHandler = startWorker("KCContext-rss");
    }

    @NonNull
    private static Handler startWorker(@NonNull String name) {
        final HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    //region Operations

    /**
     * Starts the operation on its worker's thread. It stays pending until it triggers its success
     * or failure.
     */
    public void enqueueOperation(@NonNull KCBaseOperation<?, ?> operation) {
        operation.markPending();
        handlerFor(operation.getWorker()).post(operation::start);
    }

    @NonNull
    public Handler handlerFor(@NonNull KCBaseOperation.Worker worker) {
        return worker == KCBaseOperation.Worker.RSS ? rssHandler : backgroundHandler;
    }

    //endregion

    //region Invalidation

    public void invalidateCatalog() {
        catalogInvalidated = true;
    }

    public void invalidateCategories() {
        categoriesInvalidated = true;
    }

    public void invalidateTerms() {
        termsInvalidated = true;
    }

    public void invalidateCarousels() {
        carouselsInvalidated = true;
    }

    public void invalidateTags() {
        tagsInvalidated = true;
    }

    /**
     * The rights are the refresh listener's (the rights repository fetches them).
     */
    public void invalidateRights() {
        if (refreshListener != null) {
            refreshListener.invalidateRights();
        }
    }

    /**
     * Fetches again what was invalidated: the categories with the catalogue and the terms in one
     * operation. Carousels and tags are fetched by their own users (the refresh repository).
     */
    public void refreshInvalidatedContents() {
        if (categoriesInvalidated || catalogInvalidated || termsInvalidated) {
            final KCFetchRemoteCategoriesOperation operation = new KCFetchRemoteCategoriesOperation(this);
            operation.withCatalog = catalogInvalidated;
            operation.withTerms = termsInvalidated;
            categoriesInvalidated = catalogInvalidated = termsInvalidated = false;
            enqueueOperation(operation);
        }
    }

    //endregion

    //region Listeners

    public void addListener(@NonNull KCContextListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull KCContextListener listener) {
        listeners.remove(listener);
    }

    @NonNull
    public List<KCContextListener> getListeners() {
        return listeners;
    }

    /**
     * Calls each listener of the given kind on the main thread.
     */
    public <L> void notifyListeners(@NonNull Class<L> listenerClass, @NonNull ListenerCall<L> call) {
        mainHandler.post(() -> {
            for (KCContextListener listener : listeners) {
                if (listenerClass.isInstance(listener)) {
                    call.call(listenerClass.cast(listener));
                }
            }
        });
    }

    public interface ListenerCall<L> {
        void call(@NonNull L listener);
    }

    @Nullable
    public InvalidateContentListener getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(@Nullable InvalidateContentListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    //endregion

    //region Purchases

    /**
     * Installs the store's purchase backend and starts it: the manager then prices, buys and
     * restores through it.
     */
    public void setPurchaseBackend(@NonNull KCIPurchaseBackend backend) {
        if (purchaseManager != null) {
            purchaseManager.destroy();
        }
        purchaseManager = new KCPurchaseManager(this, backend);
        settings.setPaymentServiceProvider(backend.getPaymentServiceProviderSlug());
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            backend.setActivity(activity);
        }
        backend.initialize();
    }

    @Nullable
    public KCPurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    //endregion

    //region Device id

    /**
     * Takes the device id from the Google account the user picks.
     */
    public void updateDeviceIdFromGoogleAccount() {
        enqueueOperation(new KCUpdateDeviceIdFromGoogleAccountOperation(this));
    }

    /**
     * Asks for the account only while the device id is not one taken from an account yet.
     */
    public void updateDeviceIdFromGoogleAccountIfNeeded() {
        if (!settings.isGoogleAccountDeviceId()) {
            updateDeviceIdFromGoogleAccount();
        }
    }

    //endregion

    //region Activity

    public void setCurrentActivityGetter(@Nullable CurrentActivityGetter currentActivityGetter) {
        this.currentActivityGetter = currentActivityGetter;
    }

    @Nullable
    public Activity getCurrentActivity() {
        final Activity activity = currentActivityGetter != null ? currentActivityGetter.getCurrentActivity() : null;
        return activity != null ? activity : rootActivity;
    }

    public void onRootActivityCreate(@NonNull Activity activity) {
        rootActivity = activity;
        if (purchaseManager != null) {
            purchaseManager.getBackend().setActivity(activity);
        }
    }

    public void onRootActivityDestroy() {
        rootActivity = null;
    }

    /**
     * Hands the result to the pending operation that started the activity (the account picker).
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        for (KCUpdateDeviceIdFromGoogleAccountOperation operation : KCBaseOperation.getPendingOperations(KCUpdateDeviceIdFromGoogleAccountOperation.class)) {
            operation.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "Permissions result " + requestCode);
    }

    //endregion

    //region Getters

    @NonNull
    public Context getAndroidContext() {
        return androidContext;
    }

    @NonNull
    public KCContextSettings getSettings() {
        return settings;
    }

    @NonNull
    public Handler getMainHandler() {
        return mainHandler;
    }

    @NonNull
    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    //endregion
}
