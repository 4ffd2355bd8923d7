package com.evdarix.dependencyinjection.manager

import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.general.KCDate
import com.evdarix.lib.mlkc.utilities.general.KCPrefetchUtils
import com.evdarix.lib.mlkc.utilities.general.KCRealm
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.networking.v4.model.dto.rights.RightsV4Response
import com.evdarix.networking.v4.model.dto.title.TitleV4Response

import io.realm.RealmQuery
import io.realm.RealmResults

import java.util.Date

object KCRightManager {
    private val TAG = KCRightManager::class.java.simpleName

    /**
     * Compile the rights of the user
     * @param mVersionObjectId compile rights only for the KCVersion with this objectId (default : null)
     * @param mIssueMid compute the rights only for the KCIssue with this mid (default : null)
     */
    fun compileRights(mVersionObjectId:String? = null, mIssueMid: String? = null) {
        val startTime = Date().time
        val realm = Utils.getRealmInstance()

        // Transaction
        realm.beginTransaction()

        // Revoke all purchased rights to recompile them later on
        val queryPurchasedIssues: RealmResults<KCIssue>
        // The version id wins over the issue mid here, so revocation uses only the version filter
        // when both are given, while the grant query below applies both.
        if (mVersionObjectId != null) {
            queryPurchasedIssues = realm.where(KCIssue::class.java)
                    .equalTo("parentVersion.objectId", mVersionObjectId)
                    .equalTo("hasRight", true)
                    .equalTo("hasRightFromCatalog", false)
                    .findAll()
        } else if (mIssueMid != null) {
            queryPurchasedIssues = realm.where(KCIssue::class.java)
                    .equalTo("mid", mIssueMid)
                    .equalTo("hasRight", true)
                    .equalTo("hasRightFromCatalog", false)
                    .findAll()
        }
        else {
            // Issues with hasRightFromCatalog are excluded from revocation, so free issues keep
            // their right.
            queryPurchasedIssues = realm.where(KCIssue::class.java)
                    .equalTo("hasRight", true)
                    .equalTo("hasRightFromCatalog", false) // Free issue should still be free
                    .findAll()
        }
        // Revoke first, then re-grant below in the same transaction, so issues still covered by a
        // right end up with hasRight true again.
        for (issue in queryPurchasedIssues) {
            issue.hasRight = false
            KCIssue.computeStatus(issue)
            // Add-in statuses follow the parent's hasRight, here as in the grant loop below.
            for (addIn in KCIssue.getAddIns(issue)) {
                KCIssue.computeStatus(addIn)
            }
        }

        // Get all user rights
        val rights = realm.where(KCRight::class.java).findAll()

        // Add new rights only if the user has any
        if (rights.size > 0) {
            // Only inCatalog issues can be granted. Each scope filter is added only when it is
            // given.
            var queryAvailableIssues: RealmQuery<KCIssue> = realm.where(KCIssue::class.java)
                    .equalTo("inCatalog", true)
            if (mVersionObjectId != null) {
                queryAvailableIssues = queryAvailableIssues.equalTo("parentVersion.objectId", mVersionObjectId)
            }
            if(mIssueMid != null){
                queryAvailableIssues = queryAvailableIssues.equalTo("mid", mIssueMid)
            }
            // Build $GROUPS[ { $GROUP(right) }, { $OR }, { $GROUP(right) } ]
            queryAvailableIssues.beginGroup()
            val lastRightIterator = rights.iterator()
            while (lastRightIterator.hasNext()) {
                // Each right's filters get their own group, so the ORs join whole rights rather
                // than single conditions. For example, rights A and B give (A) OR (B).
                queryAvailableIssues.beginGroup()
                queryAvailableIssues = KCRight.applyFiltersOnIssueQuery(lastRightIterator.next(), queryAvailableIssues)
                queryAvailableIssues.endGroup()
                // Do not add an "OR" at the end. For this reason rights' iterator is being read
                // ahead
                if (lastRightIterator.hasNext()) {
                    queryAvailableIssues.or()
                }
            }
            queryAvailableIssues.endGroup()
            // This branch runs only when there is at least one right, so the outer group is never
            // empty.
            val availableIssues = queryAvailableIssues.findAll()

            // Set the rights on available issues
            for (availableIssue in availableIssues) {
                availableIssue.hasRight = true
                KCIssue.computeStatus(availableIssue)
                val addIns = KCIssue.getAddIns(availableIssue)
                for (addIn in addIns) {
                    // Add-in statuses are recomputed after the parent's hasRight changes. The !!
                    // throws if getAddIns returns a null element.
                    KCIssue.computeStatus(addIn!!)
                }
            }

            val endTime = Date().time
            // The times are in milliseconds, and * 1e-3 converts them to seconds. For example,
            // 1500 ms is logged as 1.5s.
            Log.d(TAG,
                    "Finish compiling rights. Set has_right on ${availableIssues.size} issues in ${(endTime - startTime) * 1e-3}s")
        } else {
            Log.d(TAG, "No right to compile.")
        }

        // Commit transaction and close realm
        realm.commitTransaction()
        realm.close()
    }

    /**
     * Save titles response into Realm DB and grant the rights on their issues
     * @param titles titles response to save
     */
    fun saveCompiledResponseToDB(titles: List<TitleV4Response>) {
        // Transaction
        val realm = Utils.getRealmInstance()
        // All titles, versions and issues are written in one transaction and committed together.
        realm.beginTransaction()

        for (titleResponse in titles){
            // Create or update parent title in Realm DB
            val parentTitle = KcTitleManager.createOrUpdateRealmTitle(realm, titleResponse, null)
            val versions = titleResponse.versions

            if (versions != null) {
                // For each version of this title
                for (versionResponse in versions) {
                    // Create or update version in Realm DB
                    val version = KcVersionManager.createOrUpdateRealmVersion(realm, versionResponse, null, parentTitle)

                    // Reset all rights of all issues of this version
                    KcIssueManager.removeRightFromIssues(realm, version)

                    // Issues listed in the response get hasRight true. Issues of this version that
                    // are absent stay without a right after the reset above.
                    val issuesResponse = versionResponse.issues
                    if (issuesResponse != null) {
                        for (issueResponse in issuesResponse) {

                            // Create or update issue in Realm DB
                            val issue = KcIssueManager.getOrCreateRealmIssue(realm, issueResponse.mid)
                            KcIssueManager.updateRealmIssue(issue, issueResponse, null, version)
                            // hasRight is set before computeStatus runs.
                            issue.hasRight = true

                            // Stores IssuesReleases
                            KcIssueManager.updateReleasesForIssue(realm, issue, issueResponse)

                            // Stores AddIns
                            KcIssueManager.updateAddInsForIssue(realm, issue, issueResponse)
                            // Status is computed last, after the releases and add-ins are stored.
                            KCIssue.computeStatus(issue)
                        }
                    }
                } // End for loop on each version
            }
        } // End for loop on each titles

        // Finish Transaction
        realm.commitTransaction()
        realm.close()
    }

    /**
     * Save the rights response into Realm DB
     * Delete unused rights and compile rights
     * @param rightsResponse rights response to save
     */
    fun saveResponseToDB(rightsResponse: List<RightsV4Response>) {
        // Transaction
        val realm = Utils.getRealmInstance()
        realm.beginTransaction()

        // Get existing rights (to remove deprecated ones)
        val rights: Map<String, KCRight> = KCPrefetchUtils.getAllRightsByMid(realm)
        // Collects the mids seen in the response. Stored rights not listed here are deleted below.
        val remainingRightMids = HashSet<String>()

        // Create or update Right
        for (rightResponse in rightsResponse) {
            val mid = rightResponse.mid
            // The prefetched map is tried first. The query below also finds rights created earlier
            // in this loop, so a duplicate mid updates the same object and its last values win.
            var right = rights[mid]
            if (right == null) {
                right = realm.where(KCRight::class.java).equalTo("mid", mid).findFirst()
                if (right == null) {
                    right = KCRealm.createWithObjectId(realm, KCRight::class.java)
                    right.mid = mid
                }
            }
            remainingRightMids.add(right.mid)
            right.titleMid = rightResponse.titleMid
            right.versionMid = rightResponse.versionMid
            right.issueMid = rightResponse.issueMid
            right.issueDate = KCDate.asDate(rightResponse.issueDate)
            right.issueDateStart = KCDate.asDate(rightResponse.issueDateStart)
            right.issueDateEnd = KCDate.asDate(rightResponse.issueDateEnd)
            right.issueNumber = rightResponse.issueNumber
            right.issueNumberStart = rightResponse.issueNumberStart
            right.issueNumberEnd = rightResponse.issueNumberEnd
            right.termMid = rightResponse.termMid
            right.accountMid = rightResponse.accountMid
        }

        // Delete deprecated rights
        for (right in rights.values) {
            // An empty response deletes every stored right.
            if (!remainingRightMids.contains(right.mid)) {
                KCRealm.deleteObject(realm, right)
            }
        }

        // Finish Transaction
        realm.commitTransaction()
        // compileRights opens its own realm and transaction, so it runs only after this
        // transaction is committed and closed.
        realm.close()

        // Compile rights
        compileRights()
    }
}
