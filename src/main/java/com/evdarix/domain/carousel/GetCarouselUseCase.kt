/*
 * Downloads carousels from each source URL and mirrors them into Realm, then exposes every stored
 * carousel as LiveData. refreshCarousels awaits each response and passes its body to
 * storeCarousel, which finds or creates the carousel by source URL and swaps its slides inside one
 * write transaction. Observers of observeCarousel see those writes through Realm change
 * notifications.
 */
package com.evdarix.domain.carousel

import com.google.gson.JsonSyntaxException
import com.evdarix.domain.RealmLiveData
import com.evdarix.domain.asLiveData
import com.evdarix.lib.mlkc.model.carousel.KCCarousel
import com.evdarix.lib.mlkc.model.carousel.KCCarouselSlide
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.general.KCRealm
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.networking.v4.api.client.APIV4RestClient
import com.evdarix.networking.v4.model.dto.carousel.CarouselResponse
import java.io.IOException

class GetCarouselUseCase {
    private val tag = GetCarouselUseCase::class.java.simpleName

    /**
     * A null body, such as from a failed response, leaves the stored carousel untouched.
     */
    private fun storeCarousel(url: String, carouselResponse: CarouselResponse?) {
        carouselResponse?.apply {
            Utils.getRealmInstance().apply {
                beginTransaction()
                val carousel = where(KCCarousel::class.java).equalTo("mSourceUrl", url)
                    .findFirst() ?: KCRealm.createWithObjectId(this, KCCarousel::class.java).apply {
                    sourceUrl = url
                }
                try {
                    // Old slides are deleted from Realm rather than only unlinked, so a refresh
                    // leaves no orphaned slide rows behind.
                    carousel.slides?.deleteAllFromRealm()
                    slides?.forEach {
                        val slide = KCRealm.createWithObjectId(this, KCCarouselSlide::class.java)
                        slide.largeScreenBackgroundUrl = it.images?.largeScreen?.backgroundUrl
                        slide.largeScreenForegroundUrl = it.images?.largeScreen?.foregroundUrl
                        slide.smallScreenForegroundUrl = it.images?.smallScreen?.foregroundUrl
                        slide.smallScreenBackgroundUrl = it.images?.smallScreen?.backgroundUrl
                        slide.action = it.action
                        carousel.slides?.add(slide)
                    }
                } catch (e: IOException) {
                    Log.e(tag, e.localizedMessage)
                } catch (e: JsonSyntaxException) {
                    Log.e(tag, e.localizedMessage)
                }

                // The commit runs even after a caught exception, keeping whatever slides were
                // written before it.
                commitTransaction()
            }
        }
    }

    /**
     * URLs are handled one after another; an exception thrown while fetching ends the loop for the
     * remaining ones.
     */
    suspend fun refreshCarousels(urls: Set<String>) {
        urls.forEach {
            val response = fetchCarousels(it)
            storeCarousel(it, response.body())
        }
    }

    private suspend fun fetchCarousels(url: String) =
        APIV4RestClient.getCarousel(url)

    fun observeCarousel(): RealmLiveData<KCCarousel> = Utils.getRealmInstance()
        .where(KCCarousel::class.java).findAllAsync().asLiveData()
}
