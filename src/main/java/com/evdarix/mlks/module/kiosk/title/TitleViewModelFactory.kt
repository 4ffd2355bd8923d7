/*
 * Builds a TitleViewModel with the given configuration for any requested class, and the cast to T
 * assumes the caller asked for TitleViewModel.
 */
package com.evdarix.mlks.module.kiosk.title

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evdarix.mlks.config.KSConfiguration

class TitleViewModelFactory(private val configuration: KSConfiguration) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TitleViewModel(configuration = configuration) as T
    }
}
