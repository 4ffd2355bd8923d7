/*
 * Tests the Realm upsert of catalogue data and the choice of a user's version.
 * KCRightManager.saveCompiledResponseToDB merges a compiled rights response into titles, versions,
 * issues, releases and add-ins, and a later response updates the rows an earlier one created.
 * KcVersionManager.getUserVersion picks a version from the stored preference, the main flag or the
 * position. Each test starts from an emptied Realm.
 */
package com.evdarix.kiosk

import androidx.preference.PreferenceManager
import com.evdarix.dependencyinjection.manager.KCRightManager
import com.evdarix.dependencyinjection.manager.KcTitleManager
import com.evdarix.dependencyinjection.manager.KcVersionManager
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.networking.v4.model.dto.title.TitleV4Response
import com.evdarix.networking.v4.model.dto.version.VersionV4Response
import com.google.gson.Gson
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogueUpsertTest {

    /**
     * The getter calls getDefaultInstance on every use rather than holding one instance.
     */
    private val realm get() = Realm.getDefaultInstance()

    @Before
    fun emptyDatabase() {
        realm.executeTransaction { it.deleteAll() }
    }

    private fun titles(json: String) = Gson().fromJson(json, Array<TitleV4Response>::class.java).toList()

    /**
     * The !! throws when no issue has this mid.
     */
    private fun issue(mid: String) = realm.where(KCIssue::class.java).equalTo("mid", mid).findFirst()!!

    @Test
    fun compiledTitlesAreUpsertedWithTheirVersionsIssuesReleasesAndAddIns() {
        // The first response sets every field; the second sends the same mids with a new title
        // name and release size and far fewer fields. The assertions show that fields absent from
        // the second keep their earlier values (periodicity "daily", description "News", version
        // name "National", year 2024 for i1), while the fields it does send overwrite them.
        KCRightManager.saveCompiledResponseToDB(titles("""[{"mid":"T","title":"Daily","periodicity":"daily",
            "description":"News","versions":[{"mid":"V","name":"National","is_main":true,"issues":[
              {"mid":"i1","name":"N°1","date":"2024-01-01","year":2024,"releases":[{"format":"x-ml-pdf","size":10}]},
              {"mid":"i2","name":"N°2","releases":[{"format":"x-ml-pdf","size":20}],
               "add_ins":[{"mid":"a2","name":"Supplement"}]}]}]}]"""))
        KCRightManager.saveCompiledResponseToDB(titles("""[{"mid":"T","title":"The Daily","versions":[
            {"mid":"V","issues":[{"mid":"i2","releases":[{"format":"x-ml-pdf","size":25}]}]}]}]"""))

        val title = realm.where(KCTitle::class.java).findAll().single()
        assertEquals(listOf("The Daily", "daily", "News"), listOf(title.name, title.periodicity, title.info))
        val version = realm.where(KCVersion::class.java).findAll().single()
        assertEquals(listOf("National", true, "T"), listOf(version.name, version.isMainVersion, version.parentTitle!!.mid))
        // i1 is no longer in the rights response: its right is taken back; i2 keeps it
        assertEquals(false, issue("i1").hasRight)
        assertEquals(2024, issue("i1").year)
        assertEquals(true, issue("i2").hasRight)
        // i2 still holds a right and its release is downloadable, which gives the OWNED status.
        assertEquals(KCIssue.Status.OWNED, KCIssue.getStatus(issue("i2")))
        val release = realm.where(KCIssueRelease::class.java).equalTo("parentIssue.mid", "i2").findAll().single()
        // A single release of size 25 instead of 20 shows the second response replaced the release
        // rather than adding one.
        assertEquals(25L, release.size)
        assertEquals(KCIssueRelease.Status.DOWNLOADABLE, KCIssueRelease.getStatus(release))
        // The add-in is stored as an issue flagged isAddIn with i2 as its parent, and it survives
        // even though the second response does not list it.
        val addIn = issue("a2")
        assertTrue(addIn.isAddIn)
        assertEquals("i2", addIn.addInParentIssue!!.mid)
        assertEquals(listOf(addIn), KCIssue.getAddIns(issue("i2")))
    }

    @Test
    fun userVersionIsTheChosenOneInCatalogueElseTheMainElseTheFirst() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        lateinit var title: KCTitle
        realm.executeTransaction {
            title = KcTitleManager.createOrUpdateRealmTitle(it, TitleV4Response("T", "Daily", null, null, null), 0)
            // Versions are inserted out of order, with positions 3, 1 and 2.
            for ((mid, position) in listOf("V3" to 3, "V1" to 1, "V2" to 2)) {
                KcVersionManager.createOrUpdateRealmVersion(it, VersionV4Response(mid, mid, null, null), position, title)
            }
        }
        fun userVersion() = KcVersionManager.getUserVersion(preferences, title)?.mid

        // With no main version and no preference, the lowest position wins, so V1 is chosen
        // although it was inserted second.
        assertEquals("V1", userVersion())
        realm.executeTransaction {
            // Upserting V2 with is_main true and a null position makes it the main version, which
            // outranks position.
            KcVersionManager.createOrUpdateRealmVersion(it, VersionV4Response("V2", null, true, null), null, title)
        }
        assertEquals("V2", userVersion())
        // The preference key is "version_" followed by the title mid; the version it names
        // outranks the main one.
        preferences.edit().putString("version_T", "V3").apply()
        assertEquals("V3", userVersion())
        // Once every version is removed from the catalogue, the result is null even though the
        // preference still names V3.
        realm.executeTransaction { KcVersionManager.removeAllVersionsFromCatalog(it) }
        assertNull(userVersion())
    }
}
