package co.belrovel.onereader.data.session

import androidx.annotation.DrawableRes
import java.text.DateFormat

/**
 * Settings class: all attributes should be synchronized with reader as they can be modified
 * at any time
 */
class ReaderSettings(
    var enabledDoublePage: Boolean = true,
    var targetPageNumber: Int = 1,
    var subtitleDateFormatter: DateFormat = DateFormat.getDateInstance(DateFormat.FULL),
    var debugBoxes: Boolean = false,
    var bookmarkEnabled: Boolean = false,
    var shareEnabled: Boolean = false,
    var shareUrl: String? = null,
    var textToSpeechEnabled: Boolean = false,
    var textToSpeechPreferredLanguage: String? = null,
    var shouldEnableLongPressOnArticles : Boolean = true,
    var shouldEnableAutoDisplayMode : Boolean = true,
    var isFaceCropEnabled: Boolean = false,
    var enableSummaryImages: Boolean = true,
    var isLandscapeOnly: Boolean = false,
    var showReaderTutorials: Boolean = true,
    @DrawableRes var logo: Int? = null,
)
