/*
 * Builds the settings screen in code as a padded vertical list of switches inside a scroll view;
 * each switch appears only when the configuration asks for it. Every switch is read from a stored
 * setting when built and writes its new value back on each change, and the fragment keeps no state
 * of its own.
 */
package com.evdarix.mlks.module.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.SwitchCompat
import com.evdarix.dependencyinjection.manager.KcTitleManager
import com.evdarix.lib.mlkc.model.KCSetting
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.R
import com.evdarix.mlks.core.utilities.model.KSSetting
import com.evdarix.mlks.module.base.KSFragment

/**
 * The download settings the configuration shows: the last issue (or chosen titles) downloaded
 * automatically, add-ins downloaded with their issue, downloads over Wi-Fi only.
 */
class KSSettingsFragment : KSFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = getRootActivity()
        val configuration = activity.appConfiguration
        val kcContext = activity.kcContext
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        val padding = configuration.themeDefaultPadding(activity)
        list.setPadding(padding, padding, padding, padding)

        // Local helper shared by all rows. The checked state is set before the listener is
        // attached, so building the list writes nothing back.
        fun addSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
            val switch = SwitchCompat(activity)
            switch.text = label
            switch.isChecked = checked
            switch.setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
            list.addView(switch, LinearLayout.LayoutParams(-1, -2))
        }

        if (configuration.settingsShowAutoDownloadLastIssueSetting()) {
            // With the title picker there is one switch per catalogue title, ordered by position,
            // each under its own key made from the prefix and the title's mid. Without it there is
            // one switch for the single auto-download key.
            if (configuration.settingsShowAutoDownloadLastIssueTitlePicker()) {
                Utils.getRealmInstance().where(KCTitle::class.java).equalTo("inCatalog", true).findAll().sort("position")
                    .forEach { title ->
                        val key = KcTitleManager.AUTO_DOWNLOAD_TITLE_PREFIX + title.mid
                        // The setting is stored as text: "true" in any letter case reads as
                        // checked, and any other text reads as unchecked. A title without a name
                        // gets an empty label.
                        addSwitch(title.name ?: "", KCSetting.getSetting(kcContext, key).toBoolean()) {
                            KCSetting.setSetting(activity, key, it.toString())
                        }
                    }
            } else {
                addSwitch(
                    configuration.settingsLastIssueTitlePickerLabel(activity),
                    KCSetting.getSetting(kcContext, KcTitleManager.AUTO_DOWNLOAD_TITLE).toBoolean()
                ) { KCSetting.setSetting(activity, KcTitleManager.AUTO_DOWNLOAD_TITLE, it.toString()) }
            }
        }
        if (configuration.settingsShowAutoDownloadAddInsSetting()) {
            addSwitch(getString(R.string.settings_cell_download_addins_title), KSSetting.getBoolean(kcContext, ADDINS, false)) {
                KSSetting.setBoolean(activity, ADDINS, it)
            }
        }
        if (configuration.settingsShowWifiDownloadOnlySetting()) {
            addSwitch(getString(R.string.settings_cell_wifi_only_title), KSSetting.getBoolean(kcContext, WIFI_ONLY, false)) {
                // Written both to the stored setting and to the running kcContext's settings, so
                // the live settings object follows the switch as well.
                KSSetting.setBoolean(activity, WIFI_ONLY, it)
                kcContext.settings.setIsWifiOnly(it)
            }
        }
        return ScrollView(activity).apply { addView(list) }
    }

    override fun getTitle(context: Context): String = context.getString(R.string.ks_settings_title)

    companion object {
        const val WIFI_ONLY = "WIFI_ONLY"
        const val ADDINS = "AUTO_DOWNLOAD_ADDINS_TITLE"
    }
}
