package com.evdarix.networking.v5.api.interceptor

import com.evdarix.lib.mlkc.utilities.logger.FileLogger
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Writes each call to the log file: the request line and the answer's status, and at [Level.BODY]
 * both bodies too. FileLogger masks passwords in what it writes; [Level.BASIC] serves the calls
 * whose bodies carry tokens.
 */
class LoggingIntoFileInterceptor(val level: Level) : Interceptor {

    enum class Level { BASIC, BODY }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()?.takeIf { level == Level.BODY }?.let { body -> Buffer().also { body.writeTo(it) }.readUtf8() }
        FileLogger.logToFile(FileLogger.LogType.DEBUG, "--> ${request.method()} ${request.url()} ${requestBody ?: ""}")
        val response = chain.proceed(request)
        // peekBody leaves the body unread for the caller.
        val responseBody = if (level == Level.BODY) response.peekBody(Long.MAX_VALUE).string() else ""
        FileLogger.logToFile(FileLogger.LogType.DEBUG, "<-- ${response.code()} ${request.url()} $responseBody")
        return response
    }
}
