/*
 * An RxJava observer that writes each event's type and infos to the debug log and reports stream
 * errors as errors. It ignores subscription and completion.
 */
package com.evdarix.mlks.core.events.observers;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.mlks.core.events.KSEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Logs every kiosk event with its infos.
 */
public class KSDebugObserver implements Observer<KSEvent> {
    public static final String TAG = KSDebugObserver.class.getSimpleName();

    /**
     * The Disposable is not kept, so this observer cannot cancel its own subscription.
     */
    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull KSEvent ksEvent) {
        Log.d(TAG, ksEvent.getEvent() + " " + ksEvent.getInfos());
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // In RxJava, an error ends the stream, so no events are logged after this.
        Log.e(TAG, "onError", e);
    }

    @Override
    public void onComplete() {
    }
}
