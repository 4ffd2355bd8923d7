/*
 * Contract for a closeable store that saves stream contents as named files and loads bitmaps from
 * a uri asynchronously, reporting through a UiCancellableTask.
 */
package app.pdf

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import java.io.Closeable
import java.io.File
import java.io.InputStream

interface FileStore : Closeable {

    fun writeFile(
        inputStream: InputStream,
        filename: String
    ): File

    fun loadBitmap(
        context: Context,
        uri: Uri,
        targetSize: Size?,
        uiCancellableTask: UiCancellableTask<Bitmap>
    )
}
