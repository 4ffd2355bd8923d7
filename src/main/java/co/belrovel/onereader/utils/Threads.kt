package co.belrovel.onereader.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val backgroundExecutor by lazy { Executors.newCachedThreadPool() }

/**
 * Runs [block] on the main thread: at once when already there, else posted to the main looper.
 */
fun runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

/**
 * Runs [block] on a background thread of a shared pool.
 */
fun runOnBGThread(block: () -> Unit) {
    backgroundExecutor.execute(block)
}
