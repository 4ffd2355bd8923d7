/*
 * Unpacks an HTML book archive into a sibling directory on a background thread, then hands back
 * the directory, or null, on the UI thread. resolveHtmlFile extracts only when that directory is
 * missing, so later calls reuse it. unzip writes each entry beneath the destination and stops at
 * the first entry whose path resolves outside it.
 */
package app.reader2

import co.belrovel.onereader.data.product.HTMLBox
import co.belrovel.onereader.utils.runOnBGThread
import co.belrovel.onereader.utils.runOnUiThread
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

class HtmlFileDecompressProvider {
    private fun resolveHtmlFile(htmlBox: HTMLBox): File {
        val htmlBoxZipFile = File(htmlBox.htmlZipFilePath)
        // The directory path is the archive path with ".zip" removed, e.g. "/data/book.zip"
        // becomes "/data/book".
        val htmlZipDirectory = File(htmlBox.htmlZipFilePath.replace(".zip", ""))
        if (!htmlZipDirectory.exists()) {
            try {
                unzip(htmlBoxZipFile, htmlZipDirectory)
            } catch (e: Exception) {
                // A failed or rejected extraction removes the partial directory, so
                // decompressAsync then reports null instead of a half-filled folder.
                htmlZipDirectory.deleteRecursively()
            }
        }
        return htmlZipDirectory
    }

    fun decompressAsync(htmlBox: HTMLBox, onResult: (File?) -> Unit) {
        runOnBGThread {
            val htmlFile = resolveHtmlFile(htmlBox)
            runOnUiThread {
                onResult(if (htmlFile.exists()) htmlFile else null)
            }
        }
    }

    fun unzip(zipFilePath: File, destDirectory: File) {
        if (!destDirectory.exists()) {
            destDirectory.mkdirs()
        }
        val destCanonicalPath = destDirectory.canonicalPath
        ZipFile(zipFilePath).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                zip.getInputStream(entry).use { input ->
                    val filePath = destDirectory.toString() + File.separator + entry.name
                    val outFile = File(filePath)
                    val outCanonicalPath = outFile.canonicalPath
                    // Canonical paths resolve ".." segments, so an entry named "../x" resolves
                    // outside the destination and aborts the whole extraction.
                    if (outCanonicalPath != destCanonicalPath &&
                        !outCanonicalPath.startsWith(destCanonicalPath + File.separator)
                    ) {
                        throw IOException("Zip entry is outside of the target directory: ${entry.name}")
                    }
                    if (!entry.isDirectory) outFile.apply { parentFile?.mkdirs() }.outputStream().use { output -> input.copyTo(output) }
                    else outFile.mkdirs()
                }
            }
        }
    }
}
