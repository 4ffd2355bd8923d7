/*
 * Exposes live carousel data for the catalog screen. It gives none when the configuration shows
 * the marketing view only to logged-out users and a main member is logged in.
 */
package com.evdarix.mlks.module.kiosk.catalog

import androidx.lifecycle.ViewModel
import com.evdarix.domain.RealmLiveData
import com.evdarix.domain.carousel.GetCarouselUseCase
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.carousel.KCCarousel
import com.evdarix.mlks.config.KSConfiguration

class CatalogViewModel(configuration: KSConfiguration) :
    ViewModel() {

    /**
     * The use case is created on first access through getCarouselUseCase.
     */
    private val carouselUseCase: Lazy<GetCarouselUseCase> = lazy {
        GetCarouselUseCase()
    }

    fun getCarouselUseCase(): GetCarouselUseCase {
        return carouselUseCase.value
    }

    val carouselLiveData: RealmLiveData<KCCarousel>? = if (
        configuration.marketingViewShowedOnlyIfNotLogged() && KCMember.getMainAuthenticatedMember() != null
    ) {
        null
    } else {
        getCarouselUseCase().observeCarousel()
    }
}
