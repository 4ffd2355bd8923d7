/*
 * Assembles the debug info text and publishes it through appInfo, which exposes the mutable holder
 * as read-only LiveData.
 */
package com.evdarix.mlks.module.debug.info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.utils.Utils
import java.util.Locale

internal class InfoViewModel : ViewModel() {

    private val mutableAppInfo = MutableLiveData<String>()
    val appInfo: LiveData<String> = mutableAppInfo

    fun getInfo(kcContext: KCContext, ksConfiguration: KSConfiguration, appName: String) {
        // Assigning value works only on the main thread and replaces any earlier text; the result
        // is the signature block, a newline, then the configured extra text.
        mutableAppInfo.value = buildString {
            append(
                Utils.getTechnicalInfosForEmailSignature(
                    kcContext,
                    appName,
                    ksConfiguration.appVersion(),
                    ksConfiguration.appBuildNumber().toString(),
                    Locale.getDefault().displayCountry
                )
            )
            append("\n")
            append(ksConfiguration.textToAddToMailSignature())
        }
    }
}
