package com.evdarix.dependencyinjection.manager

import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.utilities.general.KCDate
import com.evdarix.lib.mlkc.utilities.general.KCRealm
import com.evdarix.networking.v4.model.dto.issue.IssueV4Response

import io.realm.Realm

/**
 * Upsert of V4 issues, their releases and add-ins; every method runs inside the caller's write transaction.
 */
object KcIssueManager {

    /**
     * Takes back the rights granted to the version's issues; those the catalogue gives (free issues) stay.
     */
    fun removeRightFromIssues(realm: Realm, version: KCVersion) {
        val issues = realm.where(KCIssue::class.java).equalTo("parentVersion.objectId", version.objectId).findAll()
        for (issue in issues) {
            issue.hasRight = issue.hasRightFromCatalog
            KCIssue.computeStatus(issue)
        }
    }

    fun getOrCreateRealmIssue(realm: Realm, issueMid: String): KCIssue {
        var issue = realm.where(KCIssue::class.java).equalTo("mid", issueMid).findFirst()
        if (issue == null) {
            issue = KCRealm.createWithObjectId(realm, KCIssue::class.java)
            issue.mid = issueMid
        }
        return issue
    }

    /**
     * Marks the issue as inCatalog. Null response fields, position and version keep the stored values; a free issue
     * has its right from the catalogue.
     */
    fun updateRealmIssue(issue: KCIssue, issueResponse: IssueV4Response, issuePosition: Int?, version: KCVersion?) {
        issue.inCatalog = true
        issueResponse.name?.let { issue.name = it }
        issueResponse.year?.let { issue.year = it }
        issueResponse.month?.let { issue.month = it }
        issueResponse.day?.let { issue.day = it }
        issueResponse.date?.let { issue.date = KCDate.asDate(it) }
        issueResponse.number?.toIntOrNull()?.let { issue.number = it }
        issueResponse.productIds?.firstOrNull()?.let { issue.productIdentifier = it }
        issue.isFree = issueResponse.isFree
        issue.hasRightFromCatalog = issueResponse.isFree
        if (issueResponse.isFree || issueResponse.hasRight) {
            issue.hasRight = true
        }
        if (issuePosition != null) {
            issue.position = issuePosition
        }
        if (version != null) {
            issue.parentVersion = version
        }
    }

    /**
     * One release per format: the stored one is updated, a new format added.
     */
    fun updateReleasesForIssue(realm: Realm, issue: KCIssue, issueResponse: IssueV4Response) {
        for (releaseResponse in issueResponse.releases.orEmpty()) {
            val format = releaseResponse.format ?: continue
            val release = KCIssue.getReleaseWithFormat(issue, format)
                ?: KCRealm.createWithObjectId(realm, KCIssueRelease::class.java).apply {
                    this.format = format
                    parentIssue = issue
                }
            releaseResponse.size?.let { release.size = it }
        }
    }

    /**
     * Stores the issue's add-ins, in its version, each pointing at it.
     */
    fun updateAddInsForIssue(realm: Realm, issue: KCIssue, issueResponse: IssueV4Response) {
        for (addInResponse in issueResponse.addIns.orEmpty()) {
            val addIn = getOrCreateRealmIssue(realm, addInResponse.mid)
            updateRealmIssue(addIn, addInResponse, null, issue.parentVersion)
            addIn.isAddIn = true
            addIn.addInParentIssue = issue
            updateReleasesForIssue(realm, addIn, addInResponse)
            KCIssue.computeStatus(addIn)
        }
    }
}
