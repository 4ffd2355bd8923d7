/*
 * Immutable description of what started a request, given as one of the int trigger constants, with
 * an optional reader target made of an article mid, a page and a title. The one-argument
 * constructor leaves the target empty and sets the page to READER_TARGET_PAGE_UNSET. none()
 * returns the shared EMPTY instance, whose trigger is NONE, instead of building a new object.
 */
package com.evdarix.lib.mlkc.context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class RequestContext {

    public static final int NONE = 0;
    public static final int MAIN_ACTION_SUMMARY_BUTTON = 1;
    public static final int AUTODOWNLOAD = 3;
    public static final int MAIN_ACTION_ADDIN = 4;
    public static final int DEEPLINK = 6;

    /**
     * Sentinel meaning no target page was given; the one-argument constructor sets it.
     */
    public static final int READER_TARGET_PAGE_UNSET = -1;

    /**
     * With source retention, this marker annotation for trigger-source ints is not available at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TriggerSource {}

    //region Attributes

    @NonNull
    public static final RequestContext EMPTY = new RequestContext(NONE);

    public final int triggerSource;

    @Nullable
    public final String readerTargetArticleMid;

    public final int readerTargetPage;

    @Nullable
    public final String readerTargetArticleTitle;

    //endregion

    //region Constructor

    public RequestContext(int triggerSource) {
        this.triggerSource = triggerSource;
        readerTargetArticleMid = null;
        readerTargetPage = RequestContext.READER_TARGET_PAGE_UNSET;
        readerTargetArticleTitle = null;
    }

    /**
     * Values are stored exactly as given, with no validation and no link required between page,
     * mid and title.
     */
    public RequestContext(int triggerSource, @Nullable String readerTargetArticleMid, int readerTargetPage, @Nullable String readerTargetArticleTitle) {
        this.triggerSource = triggerSource;
        this.readerTargetArticleMid = readerTargetArticleMid;
        this.readerTargetPage = readerTargetPage;
        this.readerTargetArticleTitle = readerTargetArticleTitle;
    }

    /**
     * Returns the same EMPTY object on every call, so comparing a result with EMPTY by identity
     * works.
     */
    public static RequestContext none() {
        return EMPTY;
    }

    //endregion

    //region Getters and setters

    @Nullable
    public String getReaderTargetArticleMid() {
        return readerTargetArticleMid;
    }

    @Nullable
    public String getReaderTargetArticleTitle() {
        return readerTargetArticleTitle;
    }

    public int getReaderTargetPage() {
        return readerTargetPage;
    }

    
    public int getTriggerSource() {
        return triggerSource;
    }

    //endregion
}
