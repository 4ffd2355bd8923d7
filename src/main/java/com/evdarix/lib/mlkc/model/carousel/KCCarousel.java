/*
 * Stores one carousel through Realm under a random UUID primary key, together with the URL it came
 * from and its slides as a Realm list.
 */
package com.evdarix.lib.mlkc.model.carousel;

import java.util.UUID;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A marketing carousel and its slides, kept by the URL it is read from.
 */
public class KCCarousel extends RealmObject {

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private String mSourceUrl;
    /**
     * A RealmList is ordered, so the slides come back in the order they were stored.
     */
    private RealmList<KCCarouselSlide> slides;

    public String getObjectId() {
        return objectId;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.mSourceUrl = sourceUrl;
    }

    public RealmList<KCCarouselSlide> getSlides() {
        return slides;
    }

    public void setSlides(RealmList<KCCarouselSlide> slides) {
        this.slides = slides;
    }
}
