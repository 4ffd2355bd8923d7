package com.evdarix.lib.mlkc.model

import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.util.Date
import java.util.UUID

/**
 * A right of the member (or of the device) to issues: one issue, a title or version, a date or a date range, an
 * issue number or a number range, as the fields that are set say.
 */
open class KCRight : RealmObject() {

    @PrimaryKey
    @Required
    var objectId: String = UUID.randomUUID().toString()
    var mid: String = ""
    var issueMid: String? = null
    var titleMid: String? = null
    var versionMid: String? = null
    var issueDate: Date? = null
    var issueDateStart: Date? = null
    var issueDateEnd: Date? = null
    var issueNumber: Int? = null
    var issueNumberStart: Int? = null
    var issueNumberEnd: Int? = null
    var termMid: String? = null
    var accountMid: String? = null

    companion object {

        /**
         * Adds to the query a condition for each field the right sets, so it keeps the issues the right covers.
         */
        @JvmStatic
        fun applyFiltersOnIssueQuery(right: KCRight, query: RealmQuery<KCIssue>): RealmQuery<KCIssue> {
            right.issueMid?.let { query.equalTo("mid", it) }
            right.titleMid?.let { query.equalTo("parentVersion.parentTitle.mid", it) }
            right.versionMid?.let { query.equalTo("parentVersion.mid", it) }
            right.issueDate?.let { query.equalTo("date", it) }
            right.issueDateStart?.let { query.greaterThanOrEqualTo("date", it) }
            right.issueDateEnd?.let { query.lessThanOrEqualTo("date", it) }
            right.issueNumber?.let { query.equalTo("number", it) }
            right.issueNumberStart?.let { query.greaterThanOrEqualTo("number", it) }
            right.issueNumberEnd?.let { query.lessThanOrEqualTo("number", it) }
            return query
        }
    }
}
