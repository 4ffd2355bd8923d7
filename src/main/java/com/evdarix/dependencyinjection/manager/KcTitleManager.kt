/*
 * Maps title responses onto Realm KCTitle records keyed by mid, picks titles for auto-download
 * from stored settings, and clears catalog flags. createOrUpdateRealmTitle goes through
 * getOrCreateRealmTitle, so a known mid updates the existing record and an unknown one creates it.
 * Both write to managed objects, so callers must run them inside an open Realm write transaction,
 * as KCRightManager does.
 */
package com.evdarix.dependencyinjection.manager

import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.model.KCSetting
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.general.KCRealm
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.networking.v4.model.dto.title.TitleV4Response

import io.realm.Realm
import io.realm.RealmResults

object KcTitleManager {
    const val AUTO_DOWNLOAD_TITLE = "AUTO_DOWNLOAD_TITLE"
    /**
     * Per-title setting key: for a title with mid m1, the key is this prefix followed by m1.
     */
    const val AUTO_DOWNLOAD_TITLE_PREFIX = "auto_download_title_"
    val TAG: String = KcTitleManager::class.java.simpleName

    fun createOrUpdateRealmTitle(realm: Realm, titleResponse: TitleV4Response, titlePosition: Int?): KCTitle {
        // Get or create the title
        val title = getOrCreateRealmTitle(realm, titleResponse.mid)
        title.inCatalog = true
        // Null response fields leave the stored values untouched, so a partial response does not
        // blank a title.
        titleResponse.title?.let {
            title.name = it
        }
        titleResponse.periodicity?.let {
            title.periodicity = it
        }
        titleResponse.description?.let {
            title.info = it
        }
        // A null position keeps the stored one; saveCompiledResponseToDB passes null.
        if (titlePosition != null) {
            title.position = titlePosition
        }
        return title
    }

    fun getOrCreateRealmTitle(realm: Realm, titleMid: String): KCTitle {
        var title = realm.where(KCTitle::class.java).equalTo("mid", titleMid).findFirst()
        if (title == null) {
            title = KCRealm.createWithObjectId(realm, KCTitle::class.java)
            // Setting mid lets the next lookup by mid find this record instead of creating
            // another.
            title.mid = titleMid
        }
        return title
    }

    /**
     * Returns the titles to auto-download: either the catalog titles the user picked,
     * or the first title of the catalog when auto-download of the last issue is enabled.
     */
    fun getTitlesForAutoDownload(kcContext: KCContext, settingsShowAutoDownloadLastIssueTitlePicker: Boolean) : List<KCTitle>{
        val titlesToDownload: List<KCTitle>

        if (settingsShowAutoDownloadLastIssueTitlePicker) {
            // User selected specific titles for auto-download
            Log.d(TAG, "getTitlesForAutoDownload: auto-download the selected issues")
            val titles: RealmResults<KCTitle> = Utils.getRealmInstance().where(KCTitle::class.java)
                    .equalTo("inCatalog", true)
                    .findAll()
            titlesToDownload = titles.filter { title ->
                val setting: String? = KCSetting.getSetting(
                        kcContext,
                        AUTO_DOWNLOAD_TITLE_PREFIX + title.mid
                )
                // toBoolean is true only for "true" in any letter case, so a missing key or any
                // other value leaves the title out.
                setting != null && setting.toBoolean()
            }
        } else {
            // User selected "last issue" which is the first title available in the catalog
            val settingLastIssueValue: String? = KCSetting.getSetting(kcContext, AUTO_DOWNLOAD_TITLE)
            if (settingLastIssueValue != null  && settingLastIssueValue.toBoolean()) {
                Log.d(TAG, "getTitlesForAutoDownload: auto-download the last issue")
                // Takes the catalog title with the lowest position; with no catalog titles the
                // result is an empty list.
                val title: KCTitle? = Utils.getRealmInstance().where(KCTitle::class.java)
                        .equalTo("inCatalog", true)
                        .sort("position")
                        .findFirst()
                titlesToDownload = if (title != null) listOf(title) else emptyList()
            } else {
                Log.d(
                        TAG,
                        "getTitlesForAutoDownload: no issue to auto-download"
                )
                titlesToDownload = emptyList()
            }
        }
        return titlesToDownload
    }

    /**
     * Only clears flags: running this before createOrUpdateRealmTitle for each title of a response
     * leaves inCatalog true just for those titles.
     */
    fun removeAllTitlesFromCatalog(realm: Realm){
        val dbTitles = realm.where(KCTitle::class.java).findAll()
        for (title in dbTitles) {
            title.inCatalog = false
        }
        realm.copyToRealmOrUpdate(dbTitles)
    }
}
