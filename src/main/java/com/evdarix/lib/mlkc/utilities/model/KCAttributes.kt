package com.evdarix.lib.mlkc.utilities.model

import com.evdarix.lib.mlkc.model.KCIssueRelease

/**
 * Attributes of a release sent with tracking events: its title, issue and format.
 */
class KCAttributes(release: KCIssueRelease) {

    val value: Map<String, Any?>

    init {
        val issue = release.parentIssue
        value = mapOf(
            "title" to issue?.parentVersion?.parentTitle?.name,
            "version" to issue?.parentVersion?.name,
            "issue" to issue?.name,
            "issue_mid" to issue?.mid,
            "format" to release.format
        )
    }

    /**
     * The attributes that have a value.
     */
    fun toMap(): Map<String, String> =
        value.filterValues { it != null }.mapValues { it.value.toString() }
}
