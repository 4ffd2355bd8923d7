package com.evdarix.mlks.utils;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData that delivers each value set only once, to a single observer registered through
 * {@link #observeSingle(LifecycleOwner, Observer)}.
 *
 * @param <T> the object type
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * Set by every setValue and cleared by the first dispatch, so each value reaches only one
     * observer.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    private void dispatchPendingValue(final Observer<? super T> observer, T t) {
        // compareAndSet lets only the first observer through. Redelivery of the same value, for
        // example after a lifecycle restart, is skipped.
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(t);
        }
    }

    /**
     * Only observers added here respect the pending flag; a plain observe() sees every value.
     */
    @MainThread
    public void observeSingle(LifecycleOwner owner, final Observer<T> observer) {

        // Only warns: the second observer is still registered but competes for each value.
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal MutableLiveData
        super.observe(owner, t -> {
            dispatchPendingValue(observer, t);
        });
    }

    @Override
    @MainThread
    public void setValue(@Nullable T t) {
        // Must be set before super.setValue, which dispatches to active observers synchronously.
        pending.set(true);
        super.setValue(t);
    }


    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    @MainThread
    public void call() {
        // Sends null, which observers of SingleLiveEvent<Void> receive as the event.
        setValue(null);
    }
}
