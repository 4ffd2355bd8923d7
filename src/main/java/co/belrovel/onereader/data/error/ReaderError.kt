/*
 * Throwable that carries what is needed to present a reader failure: an optional message (passed
 * to Throwable as its message), an optional title and drawable resource, and a canRetry flag.
 */
package co.belrovel.onereader.data.error

import androidx.annotation.DrawableRes

class ReaderError(
    localizedMessage: String? = null,
    cause: Throwable?,
    val canRetry: Boolean,
    val title: String? = null,
    @DrawableRes val imageResId: Int? = null
) : Throwable(
    message = localizedMessage,
    cause = cause
)
