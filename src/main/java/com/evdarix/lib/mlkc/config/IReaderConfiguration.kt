package com.evdarix.lib.mlkc.config

import android.content.Context

interface IReaderConfiguration {

    val isReaderLandscapeOnly       : Boolean
    val isReaderDoublePageMode      : Boolean //Returns `true` if the KioskCore will display two facing pages side-by-side in landscape mode, `false` for single page mode
    fun readerIsSummaryImagesEnabled(): Boolean
    fun readerEnableSharing()         : Boolean
    fun readerEnableArticleListening(): Boolean

    /**
     * The only member with a default, so the tutorial stays enabled unless an implementation
     * overrides it.
     */
    fun readerTutorialEnabled(): Boolean = true

    fun readerIsTextToSpeechEnabled() : Boolean
    fun readerIsFaceCropEnabled() : Boolean

    /**
     * Nullable, unlike the other sharing settings.
     */
    fun sharingKioskBaseURL() : String?
    fun sharingIntroText(ctx : Context) : String
    fun sharingMaxTextCharacter() : Int
    fun sharingOnlyEmail() : Boolean

}
