/*
 * Launches the OneReader activity for one issue release. openReader collects the last saved page
 * and two debug overrides from preferences, then passes them to startReaderActivity.
 * startReaderActivity merges these with the configuration into a ReaderSettings object. It then
 * builds an XmlPdfReaderDataSource and a OneReaderListener over that settings object and starts
 * the activity, adding a shared-element transition when a cover image view is given.
 */
package com.evdarix.mlks.reader

import android.content.Context
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.feature.OneReaderActivity
import com.evdarix.lib.mlkc.context.RequestContext
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager
import com.evdarix.lib.mlkc.dependencies.stores.KCSharedPreferencesManager
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.core.events.KSEvent
import com.evdarix.mlks.core.utilities.KSDateFormatter
import com.evdarix.mlks.utils.OneReaderUtils
import com.evdarix.mlks.utils.Utils
import com.evdarix.reader.XmlPdfReaderDataSource
import io.reactivex.subjects.PublishSubject

class ReaderManager(val ksConfiguration: KSConfiguration) {

    companion object {
        const val TAG = "ReaderManager"

        /**
         * requestContext is accepted but not read here. Each call reads preferences afresh, so a
         * page saved by OneReaderListener during an earlier session is picked up on the next open.
         */
        fun openReader(
            mConfiguration: KSConfiguration,
            ksRootActivity: KSRootActivity,
            issue: KCIssue,
            release: KCIssueRelease,
            ksEvent: PublishSubject<KSEvent>,
            sharedImageView: ImageView? = null,
            requestContext: RequestContext? = null
        ) {
            val sharedPreferences = ksRootActivity.getSharedPreferences(
                "prefs_reader_pages", Context.MODE_PRIVATE
            )

            val preferencesManager = KCSharedPreferencesManager(ksRootActivity)
            val faceCropEnabledInDebug = preferencesManager.getSync<Boolean>(PreferencesManager.KEY.SMART_CROP_ENABLED, false)
            val textToSpeechEnabledInDebug = preferencesManager.getSync<Boolean>(PreferencesManager.KEY.TEXT_TO_SPEECH_ENABLED, false)

            startReaderActivity(
                mConfiguration,
                ksRootActivity,
                issue,
                release,
                ksEvent,
                sharedImageView,
                sharedPreferences.getInt(issue.mid, 1),
                faceCropEnabledInDebug,
                textToSpeechEnabledInDebug
            )
        }

        fun startReaderActivity(
            mConfiguration: KSConfiguration,
            ksRootActivity: KSRootActivity,
            issue: KCIssue,
            release: KCIssueRelease,
            ksEvent: PublishSubject<KSEvent>,
            sharedImageView: ImageView?,
            lastPageIndex: Int,
            faceCropEnabledInDebug: Boolean,
            textToSpeechEnabledInDebug: Boolean
        ) {
            // getIdentifier returns 0 when no "app_logo" drawable exists, which is mapped to a
            // null logo below.
            val logo: Int? = ksRootActivity.resources.getIdentifier("app_logo", "drawable", ksRootActivity.packageName)
            // The debug preference can switch face crop on but cannot switch it off when the
            // configuration enables it; text to speech below follows the same rule.
            val isFaceCropEnabled = mConfiguration.readerIsFaceCropEnabled() || faceCropEnabledInDebug
            val readerEnableSharing = mConfiguration.readerEnableSharing()
            val readerSharingBaseUrl = mConfiguration.sharingKioskBaseURL()
            val readerDoublePageMode = mConfiguration.isReaderDoublePageMode
            val formattedIssueDate = Utils.getDateFormatWithPeriodicity(
                issue,
                KSDateFormatter.getFullFormatter()
            )

            val isTextToSpeechEnabled = mConfiguration.readerIsTextToSpeechEnabled() || textToSpeechEnabledInDebug

            val appLogo = if (logo!! > 0) logo else null
            val isSummaryImagesEnabled = mConfiguration.readerIsSummaryImagesEnabled()
            val isReaderLandscapeOnly = mConfiguration.isReaderLandscapeOnly
            val tutorialEnabled = mConfiguration.readerTutorialEnabled()

            val settings = ReaderSettings(
                readerDoublePageMode,
                lastPageIndex,
                formattedIssueDate,
                false,
                false,
                readerEnableSharing,
                readerSharingBaseUrl,
                isTextToSpeechEnabled,
                null,
                false,
                false,
                isFaceCropEnabled,
                isSummaryImagesEnabled,
                isReaderLandscapeOnly,
                tutorialEnabled,
                appLogo
            )
            val dataSource = XmlPdfReaderDataSource(settings)
            val contentPath = release.contentPath
            // With no content path, the data source is passed to the reader without being
            // initialised.
            if (contentPath != null)
                dataSource.init(ksRootActivity, contentPath)

            // The listener shares this data source so its article lookups match the content shown
            // by the reader.
            val listener = OneReaderListener(ksRootActivity, dataSource, issue, release, ksEvent)
            var options: ActivityOptionsCompat? = null
            var ratio: Float? = null
            if (sharedImageView != null) {
                options = OneReaderUtils.initActivityOptionCompat(ksRootActivity, sharedImageView)
                // Multiplying by 1.0f forces float division; a 300 by 400 view gives 0.75, where
                // integer division would give 0.
                ratio = 1.0f * sharedImageView.width / sharedImageView.height
            }
            // Without a shared image view, both options and ratio stay null and the activity
            // starts with no transition bundle.
            ksRootActivity.startActivity(
                OneReaderActivity.newIntent(
                    ksRootActivity,
                    settings,
                    dataSource,
                    listener,
                    KCIssue.coverLarge(issue),
                    ratio
                ),
                options?.toBundle()
            )
        }
    }
}
