/*
 * Passes a success value or failure to an optional listener on the UI thread; after clearListener,
 * deliveries still pending on the UI thread find no listener and are dropped.
 */
package app.pdf

import co.belrovel.onereader.repository.BaseListener
import co.belrovel.onereader.utils.runOnUiThread

class UiCancellableTask<T>(var listener: BaseListener<T>? = null) {

    fun clearListener() {
        listener = null
    }

    fun notifySuccess(value: T) {
        runOnUiThread {
            listener?.onSuccessListener(value)
        }
    }

    fun notifyFailure(throwable: Throwable) {
        runOnUiThread {
            listener?.onFailure(throwable)
        }
    }
}
