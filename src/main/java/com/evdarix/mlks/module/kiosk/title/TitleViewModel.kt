/*
 * Decides once, at construction, whether there is a carousel feed: null when marketing is limited
 * to logged-out users and a member is signed in, otherwise the use case's observed carousel.
 */
package com.evdarix.mlks.module.kiosk.title

import androidx.lifecycle.ViewModel
import com.evdarix.domain.RealmLiveData
import com.evdarix.domain.carousel.GetCarouselUseCase
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.carousel.KCCarousel
import com.evdarix.mlks.config.KSConfiguration

class TitleViewModel(configuration: KSConfiguration) : ViewModel() {

    /**
     * Lazy, so GetCarouselUseCase is built only when the carousel branch is taken.
     */
    private val carouselUseCaseLazy: Lazy<GetCarouselUseCase> = lazy(CarouselUseCaseProvider)
    private val carouselUseCase: GetCarouselUseCase
        get() {
            return carouselUseCaseLazy.value
        }

    // No carousel for a logged-in member when marketing is shown only to logged-out users
    val carouselLiveData: RealmLiveData<KCCarousel>? = if (
        configuration.marketingViewShowedOnlyIfNotLogged() && KCMember.getMainAuthenticatedMember() != null) {
            null
    } else {
        carouselUseCase.observeCarousel()
    }

    private object CarouselUseCaseProvider: Function0<GetCarouselUseCase> {
        override fun invoke(): GetCarouselUseCase {
            return GetCarouselUseCase()
        }
    }

}
