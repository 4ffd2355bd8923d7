/*
 * Checks how the rights manager compiles saved rights onto catalogue issues. A JSON catalogue of
 * two titles is parsed with Gson and stored through the title, version and issue managers, with
 * each issue's status computed. Issue x1 is then taken out of the catalogue. Rights are saved as a
 * whole list, and a later save without one of them withdraws the rights it granted.
 */
package com.evdarix.kiosk

import com.evdarix.dependencyinjection.manager.KCRightManager
import com.evdarix.dependencyinjection.manager.KcIssueManager
import com.evdarix.dependencyinjection.manager.KcTitleManager
import com.evdarix.dependencyinjection.manager.KcVersionManager
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.networking.v4.model.dto.rights.RightsV4Response
import com.evdarix.networking.v4.model.dto.title.TitleV4Response
import com.google.gson.Gson
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RightsCompilationTest {

    /**
     * T1 has versions V1 and V2, and T2 has V3. i3 is free, i4 carries the add-in a4, and x1 is
     * dated inside the date right's range.
     */
    private val catalogue = """[
      {"mid":"T1","title":"Daily","versions":[
        {"mid":"V1","name":"National","is_main":true,"issues":[
          {"mid":"i1","date":"2024-01-01","number":"1"},
          {"mid":"i2","date":"2024-02-01","number":"2"},
          {"mid":"i3","date":"2024-03-01","number":"3","is_free":true},
          {"mid":"i4","date":"2024-04-01","number":"4","add_ins":[{"mid":"a4","name":"Supplement"}]},
          {"mid":"x1","date":"2024-02-10","number":"2"}]},
        {"mid":"V2","name":"Regional","issues":[{"mid":"j1","date":"2024-01-15","number":"10"}]}]},
      {"mid":"T2","title":"Weekly","versions":[
        {"mid":"V3","issues":[{"mid":"k1","date":"2024-02-15","number":"5"},{"mid":"k2","date":"2024-02-22","number":"6"}]}]}
    ]"""

    @Before
    fun emptyDatabase() {
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    /** The catalogue as the V4 catalogue fetch stores it: titles, versions, issues with their add-ins. */
    private fun storeCatalogue() {
        val titles = Gson().fromJson(catalogue, Array<TitleV4Response>::class.java)
        Realm.getDefaultInstance().executeTransaction { realm ->
            for (titleResponse in titles) {
                val title = KcTitleManager.createOrUpdateRealmTitle(realm, titleResponse, null)
                for (versionResponse in titleResponse.versions!!) {
                    val version = KcVersionManager.createOrUpdateRealmVersion(realm, versionResponse, null, title)
                    for (issueResponse in versionResponse.issues!!) {
                        val issue = KcIssueManager.getOrCreateRealmIssue(realm, issueResponse.mid)
                        KcIssueManager.updateRealmIssue(issue, issueResponse, null, version)
                        KcIssueManager.updateAddInsForIssue(realm, issue, issueResponse)
                        KCIssue.computeStatus(issue)
                    }
                }
            }
        }
        // A separate transaction runs after all issues exist and marks x1 as out of the catalogue.
        // x1 is in V1 and dated 2024-02-10, inside the r3 range, so it shows that only catalogue
        // issues receive rights.
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.where(KCIssue::class.java).equalTo("mid", "x1").findFirst()!!.inCatalog = false
        }
    }

    private fun issuesWithRight() = Realm.getDefaultInstance().where(KCIssue::class.java)
        .equalTo("hasRight", true).sort("mid").findAll().map { it.mid }

    private fun status(mid: String) =
        KCIssue.getStatus(Realm.getDefaultInstance().where(KCIssue::class.java).equalTo("mid", mid).findFirst()!!)

    /**
     * Wraps the given JSON fields in one object together with the mid. For example, "r1" with
     * issue_mid j1 parses {"mid":"r1","issue_mid":"j1"}.
     */
    private fun right(mid: String, json: String) = Gson().fromJson("""{"mid":"$mid",$json}""", RightsV4Response::class.java)

    @Test
    fun compilesTheRightsOntoTheMatchingCatalogueIssues() {
        storeCatalogue()
        val byIssue = right("r1", """"issue_mid":"j1"""")
        val byTitle = right("r2", """"title_mid":"T2"""")
        val byDates = right("r3", """"version_mid":"V1","issue_date_start":"2024-01-20","issue_date_end":"2024-02-28"""")
        val byNumbers = right("r4", """"version_mid":"V1","issue_number_start":4,"issue_number_end":4""")

        KCRightManager.saveResponseToDB(listOf(byIssue, byTitle, byDates, byNumbers))

        // Tracing the rights: r1 gives j1, and r2 gives both T2 issues, k1 and k2. r3 gives i2,
        // dated 2024-02-01, while i1 is too early and x1 is out of the catalogue. r4 gives i4
        // through number 4, and i3 is listed as well although no right covers it.
        assertEquals(listOf("i2", "i3", "i4", "j1", "k1", "k2"), issuesWithRight())
        // The add-in a4 is owned through its parent i4, while i1, with no right, has status NONE.
        assertEquals(KCIssue.Status.OWNED, status("a4"))
        assertEquals(KCIssue.Status.NONE, status("i1"))

        // the number-range right is gone: its issue and the issue's add-in lose it, the free issue keeps its own
        KCRightManager.saveResponseToDB(listOf(byIssue, byTitle, byDates))

        // After the new save i4 drops out of the list, and its add-in a4 falls back to NONE with
        // it.
        assertEquals(listOf("i2", "i3", "j1", "k1", "k2"), issuesWithRight())
        assertEquals(KCIssue.Status.NONE, status("i4"))
        assertEquals(KCIssue.Status.NONE, status("a4"))
        assertEquals(KCIssue.Status.OWNED, status("i3"))
    }
}
