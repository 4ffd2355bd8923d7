package com.evdarix.mlks.module.abstracts

import io.reactivex.disposables.CompositeDisposable

/** An abstract presenter that can be bound to its view. */
abstract class BasePresenter<T: BaseContract.View>(
    val mView : T
): BaseContract.Presenter {

    val disposables = CompositeDisposable()
    val TAG = this::class.java.simpleName

    // MARK: - Life Cycle
    override fun onViewCreated() { }
    override fun onViewStarted() { }
    override fun onViewResumed() { }
    override fun onViewPaused() { }
    override fun onViewStopped() { }
    override fun onViewDestroyed()  {
        // clear() disposes the tracked subscriptions but keeps the container usable, so
        // subscriptions added later are still tracked.
        this.disposables.clear()
    }
}
