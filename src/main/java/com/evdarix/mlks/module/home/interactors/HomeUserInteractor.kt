/*
 * Wraps two callback-based KCContext calls, purchase restoration and the Google-account device-id
 * update, as RxJava Single and Completable streams, and reports whether member authentication is
 * on. Restoration emits the Int that the purchase manager passes back, then shows a toast with it
 * on the Android main thread. The Google flow registers a one-shot listener on the context that
 * unregisters itself and then completes or fails the Completable.
 */
package com.evdarix.mlks.module.home.interactors

import android.content.Context

import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.operations.standard.KCUpdateDeviceIdFromGoogleAccountOperation
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.module.abstracts.BaseContract
import com.evdarix.mlks.utils.RestoreUtils

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers

class HomeUserInteractor(
    val configuration: KSConfiguration,
    val applicationContext: Context,
    val kcContext: KCContext
) : BaseContract.Interactor
{
    fun restorePurchases() : Single<Int>
    {
        // observeOn moves the success onto the main thread before doOnSuccess, so the toast is
        // shown there whichever thread the purchase manager calls back on.
        return Single.create<Int> { emitter -> restoreTransactions(this, emitter) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { result -> showRestoreResult(this, result) }
    }

    fun loginWithGoogle() : Completable
    {
        return Completable.create { emitter -> updateDeviceIdFromGoogleAccount(this, emitter) }
    }

    private fun showRestoreResult(interactor: HomeUserInteractor, integer: Int)
    {
        RestoreUtils.showToastForPurchasesRestoredResult(interactor.applicationContext, integer)
    }

    fun isMemberAuthentificationEnabled() : Boolean
    {
        return configuration.memberEnableAuthentication();
    }

    private fun restoreTransactions(interactor: HomeUserInteractor, singleEmitter: SingleEmitter<Int>)
    {
        // Without a purchase manager, the Single fails at once rather than waiting for a callback.
        if (interactor.kcContext.purchaseManager != null)
        {
            interactor.kcContext.purchaseManager!!.restoreTransactions { i -> emitRestoreResult(singleEmitter, i) }
        }
        else
            singleEmitter.onError(Throwable("KCContext.purchaseManager doesn't exist"))
    }

    private fun emitRestoreResult(singleEmitter: SingleEmitter<Int>, i: Int)
    {
        singleEmitter.onSuccess(i)
    }

    /**
     * Update the device id from the Google account
     */
    private fun updateDeviceIdFromGoogleAccount(interactor: HomeUserInteractor, emitter: CompletableEmitter)
    {
        val updateDeviceIdFromGoogleAccountListener = object : KCUpdateDeviceIdFromGoogleAccountOperation.ContextListener {
            override fun contextWillStartUpdatingDeviceIdFromGoogleAccount(operation: KCUpdateDeviceIdFromGoogleAccountOperation)
            {

            }

            override fun contextDidFinishUpdatingDeviceIdFromGoogleAccount(operation: KCUpdateDeviceIdFromGoogleAccountOperation)
            {
                // The listener removes itself before signalling, so it stays registered for only a
                // single update.
                interactor.kcContext.removeListener(this)
                emitter.onComplete()
            }

            override fun contextDidFailToUpdateDeviceIdFromGoogleAccount(operation: KCUpdateDeviceIdFromGoogleAccountOperation)
            {
                interactor.kcContext.removeListener(this)
                emitter.onError(Throwable("contextDidFailToUpdateDeviceIdFromGoogleAccount"))
            }
        }
        // The listener is added before the update starts, so the finish and failure callbacks are
        // already in place when the operation runs.
        interactor.kcContext.addListener(updateDeviceIdFromGoogleAccountListener)

        interactor.kcContext.updateDeviceIdFromGoogleAccount()
    }
}
