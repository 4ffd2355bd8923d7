/*
 * Stores one carousel slide through Realm under a random UUID primary key: two image URLs for
 * large screens, two for small screens, and the action string for a tap, each a plain field with a
 * getter and setter.
 */
package com.evdarix.lib.mlkc.model.carousel;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A slide of a carousel: its images for small and large screens and the action a tap runs.
 */
public class KCCarouselSlide extends RealmObject {

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    /**
     * Each screen size has its own background and foreground URL; none is checked or required
     * here, so any of them may be null.
     */
    private String largeScreenBackgroundUrl;
    private String largeScreenForegroundUrl;
    /**
     * The small-screen pair mirrors the large-screen pair above.
     */
    private String smallScreenBackgroundUrl;
    private String smallScreenForegroundUrl;
    /**
     * Kept as the raw string; nothing here parses or validates it.
     */
    private String action;

    public String getObjectId() {
        return objectId;
    }

    public String getLargeScreenBackgroundUrl() {
        return largeScreenBackgroundUrl;
    }

    public void setLargeScreenBackgroundUrl(String largeScreenBackgroundUrl) {
        this.largeScreenBackgroundUrl = largeScreenBackgroundUrl;
    }

    public String getLargeScreenForegroundUrl() {
        return largeScreenForegroundUrl;
    }

    public void setLargeScreenForegroundUrl(String largeScreenForegroundUrl) {
        this.largeScreenForegroundUrl = largeScreenForegroundUrl;
    }

    public String getSmallScreenBackgroundUrl() {
        return smallScreenBackgroundUrl;
    }

    public void setSmallScreenBackgroundUrl(String smallScreenBackgroundUrl) {
        this.smallScreenBackgroundUrl = smallScreenBackgroundUrl;
    }

    public String getSmallScreenForegroundUrl() {
        return smallScreenForegroundUrl;
    }

    public void setSmallScreenForegroundUrl(String smallScreenForegroundUrl) {
        this.smallScreenForegroundUrl = smallScreenForegroundUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
