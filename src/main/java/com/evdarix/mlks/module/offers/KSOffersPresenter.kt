/*
 * Loads purchasable subscription terms from the local Realm and drives an offers view through its
 * listener. loadData queries the terms and calls updateViews. updateViews takes the first term's
 * first included version as the main version and looks up its earliest paid regular issue. If
 * there is none and no fetch has run yet, it fetches remote issues once, and either callback calls
 * updateViews again. Otherwise it rebuilds the term-to-versions map, starts fetches for versions
 * that have no stored issue, and asks the listener to fill the views.
 */
package com.evdarix.mlks.module.offers

import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCTerm
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.operations.standard.KCFetchRemoteIssuesForVersionOperation
import com.evdarix.lib.mlkc.utilities.Utils
import io.realm.Sort

class KSOffersPresenter(private val kcContext: KCContext, val listener: KsOffersViewListener) {
    var kcTerms: List<KCTerm>? = null
    var kcIssue: KCIssue? = null
    /**
     * Once set, updateViews never fetches again, even after a failed fetch; both fetch callbacks
     * call updateViews, so without this flag a missing issue would loop fetches.
     */
    var didFetchIssue = false
    /**
     * Keyed by term mid; updateViews overwrites entries for current terms but never removes old
     * ones.
     */
    var versionsByKCTerm = HashMap<String, ArrayList<KCVersion>>()

    /**
     * Private methods
     */
    private fun fetchIssuesForVersion(mainVersion: KCVersion) {
        // Set before the request so the callback's updateViews takes the else branch.
        didFetchIssue = true

        KCVersion.fetchIssues(this.kcContext, mainVersion, object : KCBaseOperation.Listener<KCFetchRemoteIssuesForVersionOperation, KCFetchRemoteIssuesForVersionOperation.Response> {
            // On failure the views are refreshed with whatever data is stored locally.
            override fun onFailure(operation: KCFetchRemoteIssuesForVersionOperation?, error: KCBaseOperation.Error?) {
                updateViews()
            }

            override fun onSuccess(operation: KCFetchRemoteIssuesForVersionOperation?, response: KCFetchRemoteIssuesForVersionOperation.Response?) {
                updateViews()
            }
        })
    }

    /**
     * Private methods
     */
    private fun fetchMissingIssues() {
        for (versions in versionsByKCTerm.values) {
            for (version in versions) {
                // Any stored issue of this version counts; the date sort has no effect on the null
                // test.
                val firstIssue = Utils.getRealmInstance().where(KCIssue::class.java).equalTo("parentVersion.objectId", version.objectId).sort("date").findFirst()

                if (firstIssue == null) {
                    // This call passes no listener, so nothing in this class reacts when the fetch
                    // finishes.
                    KCVersion.fetchIssues(kcContext, version)
                }
            }
        }

    }

    fun updateViews() {
        val terms = kcTerms
        val firstTerm = terms?.firstOrNull()
        val versions = firstTerm?.includedVersions()
        val mainVersion = versions?.firstOrNull()

        // An empty term list, or a first term with no versions, still fills the views, and kcIssue
        // keeps its previous value.
        if (terms == null || firstTerm == null || versions == null || mainVersion == null) {
            listener?.fillViews()
            return
        }

        // Picks the oldest issue that is not a preview, add-in or free, belonging to the main
        // version.
        kcIssue = Utils.getRealmInstance().where(KCIssue::class.java).equalTo("isPreview", false)
                .equalTo("isAddIn", false).equalTo("isFree", false).equalTo("parentVersion.objectId", mainVersion.objectId)
                .sort("date", Sort.ASCENDING).findFirst()

        // Example: with no matching issue and didFetchIssue false, a fetch starts; when it
        // returns, updateViews finds the flag true and fills the views even if the issue is still
        // missing.
        if (kcIssue == null && !didFetchIssue) {
            fetchIssuesForVersion(mainVersion)
        } else {
            kcTerms?.forEach {
                versionsByKCTerm.put(it.mid, collectVersionsForTerm(it))
            }

            fetchMissingIssues()
            listener?.fillViews()
        }

    }

    /**
     * Collects a list of versions of all parent titles and select versions and issues of a given KCTerm
     *
     * @param selectedTerm The KCTerm for which versions need to be collected
     */
    fun collectVersionsForTerm(selectedTerm: KCTerm) : ArrayList<KCVersion> {
        // Versions are added in three passes (title scope, version scope, parents of scoped
        // issues) with no de-duplication, so one version can appear up to three times.
        val versions = arrayListOf<KCVersion>()

        val allVersions = Utils.getRealmInstance().where(KCVersion::class.java).findAll()
        val allBaseIssues = Utils.getRealmInstance().where(KCIssue::class.java).findAll()


        // Add all versions of titles including the rawScope
        for (version in allVersions) {

            var shouldAddVersion = false

            // Versions whose parent title has no mid are never added in this pass.
            if (version.parentTitle?.mid != null) {
                shouldAddVersion =
                        selectedTerm.rawScopeTitle?.contains(version.parentTitle?.mid!!)
                                ?: false;
            }

            if (shouldAddVersion)
                versions.add(version)
        }

        // Add select versions
        for (version in allVersions) {
            val shouldAddVersion = selectedTerm.rawScopeVersion?.contains(version.mid) ?: false

            if (shouldAddVersion)
                versions.add(version)
        }

        // Add select issues parents (versions)
        for (issue in allBaseIssues) {
            val shouldAddVersion = selectedTerm.rawScopeIssue?.contains(issue.mid) ?: false

            // Issues without a parent version add nothing.
            if (shouldAddVersion && issue.parentVersion != null) {
                issue.parentVersion?.let { versions.add(it) }
            }
        }

        return versions
    }

    fun loadData() {
        // Terms must be available, purchasable and of kind "subscription"; toList gives a plain
        // List for kcTerms.
        kcTerms = Utils.getRealmInstance().where(KCTerm::class.java)
                .equalTo("isAvailable", true)
                .equalTo("rawStatus", KCTerm.Status.PURCHASABLE.toInt())
                .equalTo("kind", "subscription")
                .findAll()
                .toList()

        updateViews()
    }
}
