/*
 * Adds a User-Agent header to every outgoing OkHttp request, built from the app's identifier,
 * version and build number plus the device's Android level, manufacturer and model.
 */
package com.evdarix.networking.v5.api.interceptor

import android.os.Build
import com.evdarix.lib.mlkc.config.IAppInfoConfiguration
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(
        val appInfoConfiguration: IAppInfoConfiguration
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any earlier User-Agent, so one value like id/1.2(45); Android/30;
        // Maker(Model) is sent; note there is no space before the build number.
        return chain.proceed(
                chain.request().newBuilder()
                        .header(
                                "User-Agent",
                                "${appInfoConfiguration.appIdentifier()}/${appInfoConfiguration.appVersion()}" +
                                        "(${appInfoConfiguration.appBuildNumber()}); " +
                                        "Android/${Build.VERSION.SDK_INT}; ${Build.MANUFACTURER}(${Build.MODEL})")
                        .build()
        )
    }
}
