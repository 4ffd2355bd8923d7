/*
 * Holds three on/off debug settings, each as a private MutableLiveData exposed through a read-only
 * LiveData that a screen can observe. updatePreferencesManager attaches the store and loads the
 * stored values, using false when a value is absent. Each update method then writes its value to
 * the store before publishing it. Values are set with .value, so calls must come from the main
 * thread.
 */
package com.evdarix.mlks.module.debug.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager

class SettingsViewModel : ViewModel() {

    private val oneReaderEnabled = MutableLiveData<Boolean>()
    val oneReaderViewModel: LiveData<Boolean> = oneReaderEnabled

    private val faceCropEnabled = MutableLiveData<Boolean>()
    val faceCropViewModel: LiveData<Boolean> = faceCropEnabled

    private val textToSpeechEnabled = MutableLiveData<Boolean>()
    val textToSpeechViewModel: LiveData<Boolean> = textToSpeechEnabled

    /**
     * Null until updatePreferencesManager runs; until then the update methods skip saving and only
     * change the observed value, so the choice is not kept.
     */
    private var preferencesManager: PreferencesManager? = null

    fun updateOneReader(isActive: Boolean) {
        preferencesManager?.save(PreferencesManager.KEY.ONE_READER_ENABLED, isActive)
        oneReaderEnabled.value = isActive
    }

    fun updateFaceCrop(isActive: Boolean) {
        preferencesManager?.save(PreferencesManager.KEY.SMART_CROP_ENABLED, isActive)
        faceCropEnabled.value = isActive
    }

    fun updateTextToSpeech(isActive: Boolean) {
        preferencesManager?.save(PreferencesManager.KEY.TEXT_TO_SPEECH_ENABLED, isActive)
        textToSpeechEnabled.value = isActive
    }

    fun updatePreferencesManager(preferencesManager: PreferencesManager) {
        this.preferencesManager = preferencesManager
        oneReaderEnabled.value = preferencesManager.getSync(PreferencesManager.KEY.ONE_READER_ENABLED, false)
        faceCropEnabled.value = preferencesManager.getSync(PreferencesManager.KEY.SMART_CROP_ENABLED, false)
        textToSpeechEnabled.value = preferencesManager.getSync(PreferencesManager.KEY.TEXT_TO_SPEECH_ENABLED, false)
    }

}
