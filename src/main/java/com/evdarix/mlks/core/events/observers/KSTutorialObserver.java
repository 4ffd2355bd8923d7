/*
 * Shows the tutorial on the first application start when the configuration enables it; every other
 * event and stream signal is ignored.
 */
package com.evdarix.mlks.core.events.observers;

import androidx.annotation.NonNull;

import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.events.KSEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class KSTutorialObserver implements Observer<KSEvent>
{
    @NonNull public final KSRootActivity rootActivity;

    public KSTutorialObserver(@NonNull KSRootActivity rootActivity)
    {
        this.rootActivity = rootActivity;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(KSEvent ksEvent)
    {
        switch (ksEvent.getEvent())
        {
            case APP_FIRST_START:
                // The configuration flag is checked each time the event arrives, not cached at
                // construction.
                if (rootActivity.getAppConfiguration().tutorialEnabled()) {
                    rootActivity.displayTutorial();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
