/*
 * Opens an existing file read-only as a descriptor, or returns null if it is absent, and copies
 * streams into files.
 */
package app.animation

import android.os.ParcelFileDescriptor
import java.io.File
import java.io.InputStream

fun openFileDescriptor(filePath: String): ParcelFileDescriptor? {
    val file = File(filePath)
    return if (file.exists()) {
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    } else {
        null
    }
}

fun File.writeFrom(inputStream: InputStream) {
    // Replaces any existing content; only the output stream is closed.
    this.outputStream().use { output ->
        inputStream.copyTo(output)
    }
}
