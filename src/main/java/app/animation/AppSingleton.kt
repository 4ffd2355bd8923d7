/*
 * Singleton exposing itself via instance, with an empty exception class and no-op setup.
 */
package app.animation

import android.content.Context

object AppSingleton {

    val instance: AppSingleton
        get() = this

    class AppException : Exception()

    /** Does nothing. */
    @Suppress("UNUSED_PARAMETER")
    internal fun setup(context: Context) {
    }
}
