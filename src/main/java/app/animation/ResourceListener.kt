package app.animation

import co.belrovel.onereader.utils.runOnUiThread
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Passes the result of a Glide load to [onLoadFinished] on the UI thread:
 * the resource and true on success, null and false on failure.
 */
class ResourceListener<T : Any?>(
    val onLoadFinished: (T?, Boolean) -> Unit
) : RequestListener<T> {

    /**
     * The exception is dropped; the callback only gets null and false.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<T>,
        isFirstResource: Boolean
    ): Boolean {
        // Glide may report from a background thread, so the callback is posted to the UI thread.
        runOnUiThread {
            onLoadFinished(null, false)
        }
        // Returning false lets Glide still hand the failure to the target, for example to show an
        // error drawable.
        return false
    }

    override fun onResourceReady(
        resource: T,
        model: Any,
        target: Target<T>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        runOnUiThread {
            onLoadFinished(resource, true)
        }
        // False lets Glide still deliver the resource to the target as usual.
        return false
    }
}
