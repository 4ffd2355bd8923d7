/*
 * Converts rights responses from the API into KCRight store models, copying fields one by one and
 * optionally stamping each with an owning member id. toDaoList applies that conversion to a whole
 * list.
 */
package com.evdarix.dependencyinjection.utils

import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.networking.v5.model.dto.rights.RightResponse

internal object RightsUtils {

    fun toDao(rightResponse: RightResponse, memberId: String? = null): KCRight {
        val right = KCRight()
        right.mid = rightResponse.id
        right.issueMid = rightResponse.issueMid
        right.titleMid = rightResponse.titleMid
        right.versionMid = rightResponse.versionMid
        right.issueDate = rightResponse.issueDate
        right.issueDateEnd = rightResponse.issueDateEnd
        right.issueDateStart = rightResponse.issueDateStart
        // Absent issue numbers stay null, and present ones go through toInt.
        right.issueNumber = rightResponse.issueNumber?.toInt()
        right.issueNumberEnd = rightResponse.issueNumberEnd?.toInt()
        right.issueNumberStart = rightResponse.issueNumberStart?.toInt()
        // A null memberId leaves accountMid null.
        right.accountMid = memberId
        return right
    }

    /**
     * An empty input gives an empty list, and order is kept.
     */
    fun toDaoList(rightResponses: List<RightResponse>, memberId: String? = null): List<KCRight> = rightResponses.map {
        toDao(it, memberId)
    }
}
