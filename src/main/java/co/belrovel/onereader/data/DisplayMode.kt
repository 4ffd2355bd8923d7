/*
 * Ties each display choice to the AppCompat night-mode constant stored in config.
 */
package co.belrovel.onereader.data

import androidx.appcompat.app.AppCompatDelegate

enum class DisplayMode(val config: Int) {
    DARK(AppCompatDelegate.MODE_NIGHT_YES),
    LIGHT(AppCompatDelegate.MODE_NIGHT_NO),
    AUTO(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
}
