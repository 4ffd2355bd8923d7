/*
 * Stores version responses as Realm KCVersion records keyed by mid and linked to a parent title,
 * and picks the version a user reads for a title. getUserVersion first tries the version mid saved
 * in shared preferences under version_ plus the title mid. It then tries the title's main catalog
 * version, then its catalog version with the lowest position, and returns null if none of these
 * exists.
 */
package com.evdarix.dependencyinjection.manager

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.general.KCRealm
import com.evdarix.networking.v4.model.dto.version.VersionV4Response

import io.realm.Realm

object KcVersionManager {
    const val SP_VERSION_PREFIX = "version_";

    /**
     * Create or update a version from response into Realm DB
     */
    fun createOrUpdateRealmVersion(realm: Realm, versionResponse: VersionV4Response, versionPosition: Int?,
                                   parentTitle: KCTitle?): KCVersion {
        // Get version
        val version = getOrCreateRealmVersion(realm, versionResponse.mid)
        // Writes go to a managed object, so the caller must hold an open write transaction.
        version.inCatalog = true
        if (versionPosition != null) {
            version.position = versionPosition
        }
        // A null name, isMain or parentTitle leaves the stored value unchanged.
        versionResponse.name?.let {
            version.name = it
        }
        versionResponse.isMain?.let {
            version.setIsMainVersion(it)
        }
        if (parentTitle != null) {
            version.parentTitle = parentTitle
        }

        return version
    }

    /**
     * Get version from Realm DB and create it if not found
     */
    fun getOrCreateRealmVersion(realm: Realm, versionMid: String): KCVersion {
        var version = realm.where(KCVersion::class.java).equalTo("mid", versionMid).findFirst()

        if (version == null) {
            version = KCRealm.createWithObjectId(realm, KCVersion::class.java)
            version.mid = versionMid
        }
        return version
    }

    fun getUserVersion(context: Context, title: KCTitle): KCVersion? {
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return getUserVersion(sharedPreferences, title)
    }

    fun getUserVersion(sharedPreferences: SharedPreferences, title: KCTitle): KCVersion? {
        val realm: Realm = Utils.getRealmInstance()
        val usersVersionId = sharedPreferences.getString(SP_VERSION_PREFIX + title.mid, null)

        var version: KCVersion?
        if (usersVersionId != null) {
            // The saved mid is matched against catalog versions only, so a version dropped from
            // the catalog falls through to the defaults below.
            version = realm.where(KCVersion::class.java).equalTo("mid", usersVersionId).equalTo("inCatalog", true).findFirst()
            if (version != null)
                return version
        }

        val query = realm.where(KCVersion::class.java)
            .equalTo("parentTitle.objectId", title.objectId)

        version = query.equalTo("inCatalog", true).equalTo("isMainVersion", true).findFirst()
        if (version == null) {
             // Sorts ascending by position: catalog versions at positions 2, 0 and 5 yield the one
             // at 0.
             version = realm.where(KCVersion::class.java)
                .equalTo("parentTitle.objectId", title.objectId)
                .equalTo("inCatalog", true)
                .findAll().sort("position").firstOrNull()
             if (version == null)
                 return null
        }
        return version
    }

    /**
     * Only clears inCatalog; createOrUpdateRealmVersion sets it again for versions present in the
     * next response. The setters need the caller's write transaction.
     */
    fun removeAllVersionsFromCatalog(realm: Realm) {
        val allVersions = realm.where(KCVersion::class.java).findAll()
        for (version in allVersions) {
            version.inCatalog = false
        }
    }

}
