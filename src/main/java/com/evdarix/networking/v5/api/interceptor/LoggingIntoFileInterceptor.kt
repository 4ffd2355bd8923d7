package com.evdarix.networking.v5.api.interceptor

import com.evdarix.lib.mlkc.utilities.logger.FileLogger
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Writes each call to the log file: at [Level.BODY] the request line, the answer's status and
 * both bodies. FileLogger masks passwords in what it writes.
 */
class LoggingIntoFileInterceptor(val level: Level) : Interceptor {

    enum class Level { BODY }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()?.let { body -> Buffer().also { body.writeTo(it) }.readUtf8() }
        FileLogger.logToFile(FileLogger.LogType.DEBUG, "--> ${request.method()} ${request.url()} ${requestBody ?: ""}")
        val response = chain.proceed(request)
        // peekBody leaves the body unread for the caller.
        val responseBody = response.peekBody(Long.MAX_VALUE).string()
        FileLogger.logToFile(FileLogger.LogType.DEBUG, "<-- ${response.code()} ${request.url()} $responseBody")
        return response
    }
}
