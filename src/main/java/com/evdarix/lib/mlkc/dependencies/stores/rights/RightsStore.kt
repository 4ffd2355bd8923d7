/*
 * RightsStore keeps KCRight records in Realm and keeps two timestamps in SharedPreferences that
 * set the next refresh (five minutes after the last update) and the next sync (one hour after the
 * last sync). resetRights and saveRights write the records in one Realm transaction, then call
 * KCRightManager.compileRights and stamp the update time. getRights copies rows out of Realm,
 * while observeOnRightsChanges streams live result changes and keeps its Realm open until the
 * stream ends. clearRightsForIssues and compileRightsForIssues set KCIssue flags and statuses from
 * the stored rights on the Realm they are given, and open no transaction themselves.
 */
package com.evdarix.lib.mlkc.dependencies.stores.rights

import android.content.SharedPreferences
import com.evdarix.dependencyinjection.manager.KCRightManager
import com.evdarix.lib.mlkc.dependencies.managers.device.IDateManager
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.logger.Log
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.realm.Realm
import io.realm.RealmQuery
import java.util.Date

class RightsStore constructor(
    val sharedPreferences: SharedPreferences,
    val dateManager: IDateManager
) : IRightsStore {

    val TAG = RightsStore::class.java.simpleName

    val KEY_RIGHTS_LAST_UPDATED_AT = "user:rights:last_update_at"
    val KEY_RIGHTS_LAST_SYNC_AT = "user:rights:last_sync_at"

    /**
     * Five minutes is 300000 ms, added to the last update time by getRefreshAt.
     */
    val REFRESH_DELTA_IN_MILLIS = 1000 * 60 * 5L // 5 mins
    val SYNC_DELTA_IN_MILLIS = 1000 * 60 * 60L // 1 hour

    override fun deleteLastSyncAt() {
        sharedPreferences.edit().remove(KEY_RIGHTS_LAST_SYNC_AT).apply()
    }

    override fun deleteLastUpdateAt() {
        sharedPreferences.edit().remove(KEY_RIGHTS_LAST_UPDATED_AT).apply()
    }

    override fun getRefreshAt(): Date {
        // If no update has been stored, the key defaults to 0, so the result is the 0 timestamp
        // plus 300000 ms, as converted by dateManager.
        val timestamp = sharedPreferences.getLong(KEY_RIGHTS_LAST_UPDATED_AT, 0)
        val date = dateManager.getDateFromTimestamp(timestamp)
        return dateManager.addDelta(date, REFRESH_DELTA_IN_MILLIS)
    }

    override fun getSyncAt(): Date {
        val timestamp = sharedPreferences.getLong(KEY_RIGHTS_LAST_SYNC_AT, 0)
        val date = dateManager.getDateFromTimestamp(timestamp)
        return dateManager.addDelta(date, SYNC_DELTA_IN_MILLIS)
    }

    /**
     * The Realm opened here stays open while the stream is subscribed, and doFinally closes it on
     * completion, error or disposal.
     */
    override fun observeOnRightsChanges(): Observable<MutableList<KCRight>> =
        Utils.getRealmInstance()
            .let { realm ->
                getRightsQuery(realm)
                    .findAll()
                    .asChangesetObservable()
                    .map<MutableList<KCRight>> { it.collection }
                    .doFinally { realm.close() }
            }

    override fun updateLastSyncAtToNow() {
        val timestamp = dateManager.getCurrentDate().time
        sharedPreferences.edit().putLong(KEY_RIGHTS_LAST_SYNC_AT, timestamp).apply()
    }

    override fun updateLastUpdateAtToNow() {
        val timestamp = dateManager.getCurrentDate().time
        sharedPreferences.edit().putLong(KEY_RIGHTS_LAST_UPDATED_AT, timestamp).apply()
    }

    fun updateRightsForIssues() {
        KCRightManager.compileRights()
    }

    override fun deleteRights(): Completable = Completable.create { emitter ->
        Utils.getRealmInstance().use { realm ->
            realm.executeTransaction { transactionRealm ->

                getRightsQuery(transactionRealm)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }
        // onComplete runs only after the use block has committed the transaction and closed the
        // Realm. An exception thrown by the transaction escapes the create lambda, and RxJava
        // delivers it as onError.
        emitter.onComplete()
    }

    fun getRightsQuery(realm: Realm): RealmQuery<KCRight> = realm.where(KCRight::class.java)

    override fun getRights(): Single<List<KCRight>> = Single.create { emitter ->
        var rights = listOf<KCRight>()

        // copyFromRealm detaches the results, so the list stays readable after use closes this
        // Realm.
        Utils.getRealmInstance().use { realm ->
            realm.executeTransaction { transactionRealm ->
                rights = getRightsQuery(transactionRealm)
                    .findAll()
                    .let { transactionRealm.copyFromRealm(it) }
                    .toList()
            }
        }
        
        emitter.onSuccess(rights)
    }

    override fun resetRights(rightsToSave: List<KCRight>): Completable = Completable.create { emitter ->
        Utils.getRealmInstance().use { realm ->
            realm.executeTransaction { transactionRealm ->
                // delete all rights
                transactionRealm.where(KCRight::class.java)
                    .findAll()
                    .deleteAllFromRealm()

                // add rights to realm
                transactionRealm.copyToRealmOrUpdate(rightsToSave)
            }
        }
        // These steps run after the commit, so compileRights and the refresh timestamp reflect the
        // rights that were just written. If the transaction throws, neither step is reached.
        updateRightsForIssues()
        updateLastUpdateAtToNow()
        emitter.onComplete()
    }

    override fun saveRights(rightsToSave: List<KCRight>): Completable = Completable.create { emitter ->
        Utils.getRealmInstance().use { realm ->
            realm.executeTransaction { transactionRealm ->
                // get database rights
                val databaseRights = transactionRealm.where(KCRight::class.java).findAll()

                // get old rights to delete by mid
                val rightsMidsToSave = rightsToSave.map { it.mid }
                // Only stored rows whose mid appears in the incoming list are deleted, and all
                // other stored rights are kept. For example, stored mids {a, b} and incoming {b,
                // c} keep a, replace b and add c.
                databaseRights
                    .filter { it.mid in rightsMidsToSave }
                    .forEach { oldRight ->
                        oldRight.deleteFromRealm()
                    }

                // add rights to realm
                transactionRealm.copyToRealmOrUpdate(rightsToSave)
            }
        }
        updateRightsForIssues()
        updateLastUpdateAtToNow()
        emitter.onComplete()
    }

    /**
     * Removes the right from issues that have one not coming from the catalog
     * and recomputes their status.
     */
    fun clearRightsForIssues(realm: Realm = Utils.getRealmInstance()) {
        // No transaction is opened here, so the caller's Realm must already be in a write
        // transaction for the hasRight assignments to be accepted.
        realm
            .where(KCIssue::class.java)
            .equalTo("hasRight", true)
            .equalTo("hasRightFromCatalog", false)
            .findAll()
            .forEach { issue ->
                issue.hasRight = false
                // Status is recomputed after hasRight changes, so the issue's status follows the
                // cleared flag.
                KCIssue.computeStatus(issue)
            }
    }

    /**
     * Grants the right to catalog issues matching any stored right and
     * recomputes their status and the status of their add-ins.
     *
     * If there is no stored right, log it and don't try to update status
     */
    fun compileRightsForIssues(realm: Realm = Utils.getRealmInstance()) {
        // When no rights are stored, takeIf yields null and only the log call in the elvis branch
        // runs, so no issue is touched.
        realm
            .where(KCRight::class.java)
            .findAll()
            .takeIf { it.isNotEmpty() }
            ?.let { rights ->
                var query = realm
                    .where(KCIssue::class.java)
                    .equalTo("inCatalog", true)
                    .beginGroup()
                // one group per right, joined with OR
                rights.forEachIndexed { index, right ->
                    query = KCRight.applyFiltersOnIssueQuery(right, query.beginGroup()).endGroup()
                    // or() is added between groups but not after the last one. With three rights
                    // the query becomes inCatalog AND ((r0) OR (r1) OR (r2)).
                    if (index != rights.lastIndex) query = query.or()
                }
                query
                    .endGroup()
                    .findAll()
                    .apply {
                        // As in clearRightsForIssues, these writes need the given Realm to be in a
                        // write transaction.
                        this.forEach { firstIssue ->
                            firstIssue.hasRight = true
                            KCIssue.computeStatus(firstIssue)

                            // Each add-in's status is recomputed after its parent issue's hasRight
                            // is set to true.
                            KCIssue.getAddIns(firstIssue).forEach { addIn ->
                                KCIssue.computeStatus(addIn)
                            }
                        }
                    }
                    .also { Log.d(TAG, "compileRightsForIssues: number of issue: ${it.size}") }
            }
            ?: Log.d(TAG, "compileRightsForIssues: no issue rights to update")
    }
}
