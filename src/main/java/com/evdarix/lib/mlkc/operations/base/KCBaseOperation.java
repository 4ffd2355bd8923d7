package com.evdarix.lib.mlkc.operations.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.utilities.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A job of the kiosk core. {@link KCContext#enqueueOperation} runs {@link #execute()} on the
 * operation's worker thread; the operation stays pending until it triggers its success or
 * failure, which runs {@link #finish()} and then tells its listener on the main thread.
 */
public abstract class KCBaseOperation<O extends KCBaseOperation<O, R>, R> {

    public enum Worker {
        BACKGROUND,
        RSS
    }

    /**
     * The outcome of one operation.
     */
    public interface Listener<O, R> {
        void onSuccess(O operation, R response);

        void onFailure(O operation, Error error);
    }

    /**
     * Why an operation failed: the server's or the core's code and a message.
     */
    public static class Error {
        public static final int UNKNOWN = -1;

        public final int code;
        @Nullable
        public final String message;

        public Error(int code, @Nullable String message) {
            this.code = code;
            this.message = message;
        }

        @NonNull
        @Override
        public String toString() {
            return "Error " + code + ": " + message;
        }
    }

    private static final List<KCBaseOperation<?, ?>> pendingOperations = new CopyOnWriteArrayList<>();

    @NonNull
    public final KCContext mKCCtx;
    @NonNull
    private final Worker worker;
    @Nullable
    private Listener<O, R> listener;
    @Nullable
    private R response;
    @Nullable
    private Error resultError;
    private boolean done;

    public KCBaseOperation(@NonNull KCContext context, @NonNull Worker worker) {
        this.mKCCtx = context;
        this.worker = worker;
    }

    public abstract void execute();

    /**
     * Runs once the result is known, before the listener is told.
     */
    public abstract void finish();

    /**
     * The pending operations of the given class, in the order they were enqueued.
     */
    @NonNull
    public static <T> List<T> getPendingOperations(@NonNull Class<T> operationClass) {
        final List<T> operations = new ArrayList<>();
        for (KCBaseOperation<?, ?> operation : pendingOperations) {
            if (operationClass.isInstance(operation)) {
                operations.add(operationClass.cast(operation));
            }
        }
        return operations;
    }

    public final void markPending() {
        pendingOperations.add(this);
    }

    public final void start() {
        try {
            execute();
        } catch (RuntimeException e) {
            Log.e(getClass().getSimpleName(), "Operation failed", e);
            triggerFailure(e.toString());
        }
    }

    @SuppressWarnings("unchecked")
    public void triggerSuccess(@Nullable R response) {
        if (complete()) {
            this.response = response;
            finish();
            final Listener<O, R> listener = this.listener;
            if (listener != null) {
                mKCCtx.getMainHandler().post(() -> listener.onSuccess((O) this, response));
            }
        }
    }

    public void triggerFailure() {
        triggerFailure(new Error(Error.UNKNOWN, null));
    }

    public void triggerFailure(@Nullable String message) {
        triggerFailure(new Error(Error.UNKNOWN, message));
    }

    @SuppressWarnings("unchecked")
    public void triggerFailure(@NonNull Error error) {
        if (complete()) {
            Log.w(getClass().getSimpleName(), error.toString());
            this.resultError = error;
            finish();
            final Listener<O, R> listener = this.listener;
            if (listener != null) {
                mKCCtx.getMainHandler().post(() -> listener.onFailure((O) this, error));
            }
        }
    }

    /**
     * An operation ends once; a second trigger is dropped.
     */
    private synchronized boolean complete() {
        if (done) {
            return false;
        }
        done = true;
        pendingOperations.remove(this);
        return true;
    }

    @NonNull
    public Worker getWorker() {
        return worker;
    }

    @Nullable
    public Listener<O, R> getListener() {
        return listener;
    }

    public void setListener(@Nullable Listener<O, R> listener) {
        this.listener = listener;
    }

    @Nullable
    public R getResponse() {
        return response;
    }

    @Nullable
    public Error getResultError() {
        return resultError;
    }
}
