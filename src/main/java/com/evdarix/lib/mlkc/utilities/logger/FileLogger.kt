/*
 * Writes timestamped, typed log lines to a per-day text file in the app's external cache logs
 * folder, deletes old files there, and can pack every file in that folder into one zip. init must
 * run first, because it fixes the target path in logFilePath and removes files that are seven or
 * more days old. Until init runs, or when there is no external cache, logToFile writes only to
 * Logcat. Each logToFile call appends one line on an RxJava io thread through writeLogEntry, after
 * masking the first password value. getZippedLofFiles reads the same folder on its own and returns
 * the zip path, or an empty string.
 */
package com.evdarix.lib.mlkc.utilities.logger

import android.content.Context
import android.util.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileLogger {

    /**
     * Set only by init; while it is null, logToFile skips file output.
     */
    private var logFilePath: String? = null

    /**
     * The same dd-MM-yyyy pattern is written into file names by createLogFile and parsed back by
     * isExpiredLogFile, so both must stay in step.
     */
    private val fileDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE)
    private val logDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz :: ", Locale.FRANCE)

    /**
     * Builds one line as timestamp, then the LogType tag, then the masked message. It returns
     * false on any Exception instead of throwing, so the Rx success callback gets the outcome.
     */
    private fun writeLogEntry(logFilePath: String, logType: LogType, log: String): Boolean {
        try {
            // Passing true opens the file in append mode, so earlier entries are kept.
            val fOut = FileOutputStream(logFilePath, true)
            val myOutWriter = OutputStreamWriter(fOut)

            try {
                // Locked because SimpleDateFormat holds mutable state and several io-thread writes
                // may format at the same moment.
                myOutWriter.append(synchronized(logDateFormat) { logDateFormat.format(Date()) })
                    .append(logType.type)
                    .append(maskPassword(log))
                    .append("\n")

                myOutWriter.close()

            } finally {
                fOut.close()
            }
        } catch (e: Exception) {
            Log.e("Exception", "File write failed: $e")
            return false
        }

        return true
    }

    private fun createLogFile(context: Context): String? {
        // With no external cache dir the result is null, which leaves file logging off.
        val cacheDir = context.externalCacheDir ?: return null

        val cacheDirPath = File(cacheDir.path)
        val logsDir = File("$cacheDirPath/logs")
        if (!logsDir.exists()) {
            logsDir.mkdirs()
        }

        // The name ends with the current day as dd-MM-yyyy plus .txt, giving one file per package
        // per day; a later call on the same day reuses it.
        val file = File(logsDir.path + "/logs_of_" + context.packageName + "_" + fileDateFormat.format(Date()) + ".txt")
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        Log.e("File Path : ", file.absolutePath)
        return file.absolutePath
    }

    private fun isExpiredLogFile(file: File): Boolean {
        // Takes the ten characters just before the four-character .txt suffix, which is the
        // dd-MM-yyyy stamp written by createLogFile.
        val dateString = file.name.substring(file.name.length - 14, file.name.length - 4)

        Log.e("Date Date Date", dateString)

        return try {
            val logFileDate = fileDateFormat.parse(dateString) ?: return true

            val diff = logFileDate.time - Date().time
            // diff is negative for past days, and the conversion truncates toward zero. A file 7.5
            // days old gives -7 and counts as expired, while one 6.9 days old gives -6 and is
            // kept.
            TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) <= -7L
        } catch (e: ParseException) {
            // error while parsing the log file date, suppose it's expired
            true
        }
    }

    fun getZippedLofFiles(context: Context): String {
        // logs dir's path
        val cacheDir = context.externalCacheDir
        if (cacheDir == null) {
            return ""
        } else {
            val cacheDirPath = File(cacheDir.path)
            // logs dir
            val logsDir = "$cacheDirPath/logs"
            val list = File(logsDir).listFiles()
            if (list == null || list.isEmpty()) {
                return ""
            } else {
                val paths = list.map { it.absolutePath }
                val files = paths
                // create the zip file
                val zipFile = "${cacheDirPath}/logs_of_${context.packageName}.zip"
                val zipFilePath = File(zipFile).absolutePath

                // push logs files to the zip file
                val bufferSize = 2048
                var origin: BufferedInputStream? = null
                var out: ZipOutputStream? = null
                try {
                    out = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFilePath)))
                    val data = ByteArray(bufferSize)
                    for (file in files) {
                        val fi = FileInputStream(file)
                        origin = BufferedInputStream(fi, bufferSize)

                        // Each entry is named by the bare file name, so the archive has no
                        // folders.
                        val entry = ZipEntry(file.substring(file.lastIndexOf("/") + 1))
                        out.putNextEntry(entry)

                        var count: Int
                        // Copies in 2048-byte chunks until read returns -1 at the end of the
                        // stream.
                        while (origin.read(data, 0, bufferSize).also { count = it } != -1) {
                            out.write(data, 0, count)
                        }
                        origin.close()
                    }
                    out.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return ""
                } finally {
                    // Also runs after the normal closes; closing an already closed stream again
                    // has no effect under the Closeable contract.
                    origin?.close()
                    try {
                        out?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                return zipFilePath
            }
        }
    }

    private fun deleteExpiredLogs(context: Context) {
        val cacheDir = context.externalCacheDir

        if (cacheDir != null) {
            val cacheDirPath = File(cacheDir.path)
            val logsDir = File("$cacheDirPath/logs")
            // listFiles returns null when the logs folder is missing or unreadable, and pruning is
            // then skipped.
            logsDir.listFiles()?.let {

                if (it.isEmpty()) {
                    return
                }

                for (file in it) {
                    if (isExpiredLogFile(file)) {
                        Log.e("FileLogger ", "file to delete :: ${file.name}")

                        file.delete()
                    }
                }
            }
        }
    }

    private fun maskPassword(log: String): String {
        return if (log.contains("password")) {
            // The lookarounds keep the "password":" prefix and the following "," or "} so only the
            // value is masked. The lazy (.*?) stops at the first such ending, and only the first
            // match is replaced.
            val patternPWDF1 = Regex("(?<=\"password\":\")(.*?)(?=\",\"|\"\\})")
            patternPWDF1.replaceFirst(log, "**************")
        } else {
            log
        }
    }

    /**
     * The day's file is created before pruning runs, and it is never removed there because its age
     * is zero days.
     */
    fun init(context: Context) {
        logFilePath = createLogFile(context)

        deleteExpiredLogs(context)
    }

    fun logToFile(logType: LogType, log: String) {
        Log.e("LogType: $logType", log)

        // The write is subscribed on the io scheduler, and the success or error callback runs on
        // the main thread; the returned Disposable is not kept.
        logFilePath?.let { filePath ->
            Single.fromCallable { writeLogEntry(filePath, logType, log) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(::logWriteSuccess, ::logWriteError)
        }
    }

    private fun logWriteSuccess(posted: Boolean?) {
        Log.e("logToFile", "successful : $posted")
    }

    private fun logWriteError(error: Throwable) {
        Log.e("logToFile", "error : ${error.message}")
    }

    /**
     * type is the tag text placed between the timestamp and the message in each written line.
     */
    enum class LogType(var type: String) {
        DEBUG(" DEBUG :: "), ERROR(" ERROR :: "), INFO(" INFO :: "), WARNING(" WARNING :: ");
    }

}
