package com.evdarix.mlks.module.offers

import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCTerm
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.utilities.Utils

/**
 * Collects every version a term covers, from its title, version and issue scopes, into one set.
 */
internal fun KCTerm.includedVersions(): List<KCVersion> {
    val list = hashSetOf<KCVersion>()
    val realm = Utils.getRealmInstance()

    // Fetch titles
    val titleScopeMids = KCTerm.getScopeTitle(this)
    // Each scope mid is cast to String and matched on "mid". A mid with no stored record gives an
    // empty result and adds nothing.
    val titles = titleScopeMids.map { realm.where(KCTitle::class.java).equalTo("mid", it as String).findAll() }

    // Fetch versions
    val versionScopeMids = KCTerm.getScopeVersion(this)
    val versions = versionScopeMids.map { realm.where(KCVersion::class.java).equalTo("mid", it as String).findAll() }

    // Fetch issues
    val issueScopeMids = KCTerm.getScopeIssue(this)
    val issues = issueScopeMids.map { realm.where(KCIssue::class.java).equalTo("mid", it as String).findAll() }

    // All three scopes feed one HashSet, so a version reached more than once is kept once, by
    // KCVersion equality.
    titles.forEach { it.forEach { title -> KCTitle.getVersions(title)?.let { list.addAll(it) } } }
    versions.forEach { it.forEach { version -> list.add(version) } }
    // Issues without a parent version contribute nothing.
    issues.forEach { it.forEach { issue -> issue.parentVersion?.let { list.add(it) } } }

    return list.sortedWith { item1, item2 ->
        compareVersions(
            item1,
            item2
        )
    }
}

@Suppress("ComplexMethod")
fun compareVersions(item1: KCVersion, item2: KCVersion): Int {
    // Sort the item by parent title position
    val positionItem1 = item1.parentTitle?.position ?: 0
    // A version with no parent title counts as position 0.
    val positionItem2 = item2.parentTitle?.position ?: 0
    if (positionItem1 != positionItem2) return positionItem1.compareTo(positionItem2)

    // Sort the item by isMainVersion
    val mainItem1 = if (item1.isMainVersion) 1 else 0
    val mainItem2 = if (item2.isMainVersion) 1 else 0
    // false maps to 0, and the comparison is reversed, so main versions order before non-main ones.
    if (mainItem1 != mainItem2) return mainItem2.compareTo(mainItem1)

    // Sort the item by name version
    val nameItem1 = item1.name ?: ""
    // A missing name compares as "", ahead of any non-empty name.
    val nameItem2 = item2.name ?: ""
    return nameItem1.compareTo(nameItem2)
}
