/*
 * Keeps a private cache directory for files copied from streams and loads images from file paths
 * as bitmaps through Glide. The directory is wiped and recreated when an instance is built and
 * again on close, so written files last only until then. loadBitmap skips Glide's memory and disk
 * caches and passes the decoded bitmap or the failure to a UiCancellableTask through
 * BitmapListener.
 */
package app.pdf

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.util.Size
import session.SessionRegistry
import app.animation.writeFrom
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import java.io.IOException
import java.io.InputStream

class FileCache(context: Context) : FileStore {

    private val cacheDir = File(context.cacheDir, "d5de27cf248f963c6be4904d")

    /**
     * Forwards Glide's result to the task; returning true on success tells Glide the bitmap was
     * consumed, so it is not handed to the request target, while returning false on failure keeps
     * Glide's normal failure handling.
     */
    class BitmapListener(val uiCancellableTask: UiCancellableTask<Bitmap>) :
        RequestListener<Bitmap> {
        override fun onResourceReady(
            resource: Bitmap,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            uiCancellableTask.notifySuccess(resource)
            return true
        }

        override fun onLoadFailed(
            e1: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            uiCancellableTask.notifyFailure(Throwable(e1))
            return false
        }
    }

    companion object {

    }

    init {
        resetCache()
    }

    override fun writeFile(inputStream: InputStream, filename: String): File {
        val path = getFilePath(filename)
        val file = File(path)
        // An existing file of the same name is removed so the stream's content replaces it; for
        // filename "a.pdf" the target is a.pdf inside the cache directory.
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        file.writeFrom(inputStream)

        return file
    }

    override fun loadBitmap(
        context: Context,
        uri: Uri,
        targetSize: Size?,
        uiCancellableTask: UiCancellableTask<Bitmap>
    ) {
        try {
            var request = Glide
                .with(context)
                .asBitmap()
                .load(uri.path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
            // With no target size Glide chooses the output size itself; a size such as 800x600 is
            // requested through override.
            if (targetSize != null) {
                request = request.override(targetSize.width, targetSize.height)
            }
            // The future from submit is not kept, so the result reaches the caller only through
            // the listener.
            request.addListener(BitmapListener(uiCancellableTask))
                .submit()
        } catch (e1: Exception) {
            // Errors raised while the request is built are reported to the task as a failure too.
            e1.printStackTrace()
            uiCancellableTask.notifyFailure(Throwable(e1))
        }
    }

    private fun getFilePath(filename: String): String {
        return cacheDir.absolutePath + "/" + filename
    }

    override fun close() {
        resetCache()
    }

    /**
     * Runs from init and close. It deletes the directory with its contents, recreates it and adds
     * a .nomedia file so Android's media scanner skips it; failures are only logged or printed,
     * never thrown.
     */
    private fun resetCache() {
        try {
            cacheDir.deleteRecursively()
            if (!cacheDir.mkdirs())
                Log.e(SessionRegistry.tag, "FileCache: resetCache: Failed to create: ${cacheDir.absolutePath}")
            if (!File(cacheDir, ".nomedia").createNewFile())
                throw IOException("Failed to createNewFile()")
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

}
