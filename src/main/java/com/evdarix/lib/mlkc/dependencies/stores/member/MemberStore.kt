/*
 * Keeps the signed-in member in Realm and two timestamps in SharedPreferences. Saving marks the
 * member with a given mid as main and authenticated and demotes the others. Deleting removes that
 * member's rights and then the member rows. Both set the RSS_IS_LOGGED flag to match. Refresh and
 * sync times are the stored timestamp moved forward by a fixed delta, and each Realm read opens
 * its own instance.
 */
package com.evdarix.lib.mlkc.dependencies.stores.member

import android.content.Context
import android.content.SharedPreferences

import com.evdarix.lib.mlkc.dependencies.managers.device.IDateManager
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.general.KCRealm

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.realm.Realm
import io.realm.RealmQuery

import java.util.Date

class MemberStore(private val sharedPreferences: SharedPreferences, private val dateManager: IDateManager) : IMemberStore {

    /**
     * Emitted by observeOnConnectedMemberChanges in place of null, which an RxJava Observable
     * cannot carry.
     */
    val NO_MEMBER = KCMember()

    private val lastUpdateAtKey = "user:profile:last_update_at"
    private val lastSyncAtKey = "user:profile:last_sync_at"

    private val refreshDelta = 900000L // 15 min
    private val syncDelta = 3600000L // 1 hour

    /**
     * After saveConnectedMember runs, only the saved mid keeps isMainMember, so this query matches
     * that member alone.
     */
    fun getConnectedMemberQuery(realm: Realm): RealmQuery<KCMember> {
        return realm.where(KCMember::class.java)
                .equalTo("isMainMember", true)
                .equalTo("isAuthenticated", true)
    }

    fun getRightsRelatedToMember(realm: Realm, mid: String): RealmQuery<KCRight> {
        return realm.where(KCRight::class.java).equalTo("accountMid", mid)
    }

    override fun updateLastUpdateAtToNow() {
        val time = dateManager.getCurrentDate().time
        sharedPreferences.edit().putLong(lastUpdateAtKey, time).apply()
    }

    /**
     * With no stored value, or after deleteLastUpdateAt, timestamp 0 is used, so the result is the
     * date for 0 moved by the 900000 delta.
     */
    override fun getRefreshAt(): Date {
        val lastUpdateTimestamps = sharedPreferences.getLong(lastUpdateAtKey, 0)
        val lastUpdateDate = dateManager.getDateFromTimestamp(lastUpdateTimestamps)
        return dateManager.addDelta(lastUpdateDate, refreshDelta)
    }

    override fun deleteLastUpdateAt() {
        this.sharedPreferences.edit().remove(this.lastUpdateAtKey).apply()
    }

    override fun updateLastSyncAtToNow() {
        val time = dateManager.getCurrentDate().time
        sharedPreferences.edit().putLong(lastSyncAtKey, time).apply()
    }

    /**
     * Same scheme as getRefreshAt but with the one-hour delta and the last-sync key.
     */
    override fun getSyncAt(): Date {
        val lastUpdateTimestamps = sharedPreferences.getLong(lastSyncAtKey, 0)
        val lastUpdateDate = dateManager.getDateFromTimestamp(lastUpdateTimestamps)
        return dateManager.addDelta(lastUpdateDate, syncDelta)
    }

    override fun deleteLastSyncAt() {
        this.sharedPreferences.edit().remove(this.lastSyncAtKey).apply()
    }

    override fun observeOnConnectedMemberChanges(): Observable<KCMember> {
        // This Realm stays open for the whole subscription; doFinally closes it on completion,
        // error or disposal.
        val realm = Utils.getRealmInstance()
        return this.getConnectedMemberQuery(realm).findAll().asChangesetObservable().map {
            // Each changeset emission maps to the first match, or NO_MEMBER when the result set is
            // empty.
            it.collection.firstOrNull() ?: NO_MEMBER
        }.doFinally {
            if (!realm.isClosed) {
                realm.close()
            }
        }
    }

    override fun saveConnectedMember(login: String, password: String, mid: String, memberInfo: Map<String, Any>?, context: Context): Completable {

        val member = KCMember()

        member.mid = mid
        member.login = login
        member.isAuthenticated = true
        member.isMainMember = true
        member.encryptPassword(context, password)
        KCMember.setInfo(member, memberInfo)

        return saveConnectedMember(member)
    }

    override fun saveConnectedMember(member: KCMember): Completable {
        return Completable.create { emitter ->
            Utils.getRealmInstance().use { realm ->
                realm.executeTransaction {
                    // Looking up by mid reuses an existing record, so saving the same member twice
                    // does not create a duplicate.
                    val existingMember = it.where(KCMember::class.java).equalTo("mid", member.mid).findFirst()
                    val newMember = existingMember ?: KCRealm.createWithObjectId(it, KCMember::class.java)

                    newMember.mid = member.mid
                    newMember.login = member.login
                    newMember.rawPassword = member.rawPassword
                    newMember.rawInfo = member.rawInfo

                    it.copyToRealmOrUpdate(newMember)

                    // If A is main and B is saved, B gets both flags and A loses isMainMember but
                    // keeps isAuthenticated, so the connected query then returns only B.
                    val members = it.where(KCMember::class.java).findAll()
                    members.forEach { it2 ->
                        when (it2.mid) {
                            member.mid -> {
                                it2.isMainMember = true
                                it2.isAuthenticated = true
                            }
                            else -> {
                                it2.isMainMember = false
                            }
                        }
                    }

                    it.copyToRealmOrUpdate(members)
                }
            }

            // Runs only after the transaction has committed; an exception thrown earlier reaches
            // the emitter as onError, so neither the timestamp nor the flag is written.
            this.updateLastUpdateAtToNow()
            // The feed articles' paywall reads who is logged in here, whatever the login method.
            this.sharedPreferences.edit().putBoolean("RSS_IS_LOGGED", true).apply()

            emitter.onComplete()
        }
    }

    override fun deleteConnectedMember(): Completable {
        return Completable.create { emitter ->
            Utils.getRealmInstance().use { realm ->
                realm.executeTransaction {

                    // Rights are deleted while the member still exists, because its mid is needed
                    // to find them.
                    val connectedMember = getConnectedMemberQuery(it).findFirst()
                    connectedMember?.run {
                        mid?.let { mid ->
                            getRightsRelatedToMember(it, mid).findAll().deleteAllFromRealm()
                        }
                    }
                    // Deletes every row matching the query, not just the first one.
                    getConnectedMemberQuery(it).findAll().deleteAllFromRealm()
                }
            }
            // Cleared even when no connected member was found.
            this.sharedPreferences.edit().putBoolean("RSS_IS_LOGGED", false).apply()
            emitter.onComplete()
        }
    }

    override fun getConnectedMember(): Maybe<KCMember> {

        return Maybe.create { emitter ->
            var member: KCMember? = null
            Utils.getRealmInstance().use { realm ->
                realm.executeTransaction {

                    val connectedMember = this.getConnectedMemberQuery(it).findFirst()
                    member = if (connectedMember != null) {
                        // copyFromRealm detaches the object so it stays usable after use closes
                        // the Realm.
                        it.copyFromRealm(connectedMember)
                    } else {
                        null
                    }
                }
            }

            // Signals success with the copied member, or completes empty when none is connected.
            member?.let { item -> emitter.onSuccess(item) } ?: emitter.onComplete()
        }
    }
}
