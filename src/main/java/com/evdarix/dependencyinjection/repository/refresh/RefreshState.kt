/*
 * Tracks one in-flight refresh subscription and the time of the last successful refresh, and
 * decides from both whether another refresh may start. Each safeSubscribe overload subscribes on
 * Schedulers.io, stores the Disposable in disposable, clears it in doFinally and stamps
 * lastRefreshDate; the emitter overloads also forward the outcome to a CompletableEmitter.
 */
package com.evdarix.dependencyinjection.repository.refresh

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date

abstract class RefreshState {

    var lastRefreshDate: Date? = null
    var disposable: Disposable? = null
    /**
     * 300000 ms, i.e. five minutes.
     */
    val refreshInterval: Long = 5 * 60 * 1000

    fun invalidate() {
        // Disposing without nulling still passes canRefresh, since it also accepts a disposed
        // Disposable; clearing the date removes the time check.
        this.disposable?.dispose()
        this.lastRefreshDate = null
    }

    fun <T> safeSubscribe(single: Single<T>) {
        disposable = single
            .doFinally { disposable = null }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { _, throwable ->
                if (throwable != null) {
                    throwable.printStackTrace()
                } else {
                    lastRefreshDate = Date()
                }
            }
    }

    fun <T> safeSubscribe(single: Single<T>, emitter: CompletableEmitter) {
        disposable = single
            .doFinally { disposable = null }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { _, throwable ->
                if (throwable != null) {
                    throwable.printStackTrace()
                    emitter.onError(throwable)
                } else {
                    lastRefreshDate = Date()
                    emitter.onComplete()
                }
            }
    }

    fun safeSubscribe(completable: Completable, emitter: CompletableEmitter) {
        disposable = completable
            .doFinally { disposable = null }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                lastRefreshDate = Date()
                emitter.onComplete()
            }, { throwable ->
                emitter.onError(throwable)
            })
    }

    fun safeSubscribe(completable: Completable) {
        // Here the date is stamped in doFinally, so error and dispose set it too, and no observeOn
        // is applied.
        disposable = completable.doFinally {
            lastRefreshDate = Date()
            disposable = null
        }.subscribeOn(Schedulers.io())
            .subscribe({

            }, { throwable ->
                throwable?.printStackTrace()
            })
    }

    open fun canRefresh(): Boolean {
        // Example: lastRefreshDate 1000 and now 301000 give 300000, not greater than
        // refreshInterval, so false; one millisecond later it is true.
        return (disposable == null || disposable?.isDisposed == true)
                && (lastRefreshDate == null || (Date().time - lastRefreshDate!!.time) > refreshInterval)
    }


    fun updateLastRefresh() {
        lastRefreshDate = Date()
    }
}
