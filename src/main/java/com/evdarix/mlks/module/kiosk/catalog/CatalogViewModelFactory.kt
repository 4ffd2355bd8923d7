/*
 * Builds a CatalogViewModel with the given configuration for any requested class; the unchecked
 * cast holds only when CatalogViewModel is what was asked for.
 */
package com.evdarix.mlks.module.kiosk.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evdarix.mlks.config.KSConfiguration

class CatalogViewModelFactory(
    private val configuration: KSConfiguration,
) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return CatalogViewModel(
            configuration
        ) as T
    }
}
