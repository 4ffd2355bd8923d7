/*
 * Checks the member store's handling of the connected member. Saving two members in turn leaves
 * only the last one as main member, with its password stored encrypted and its info readable.
 * Deleting it clears the main member, the connected member and every right. A subscription to
 * connected-member changes is taken before any save and records each emission, with a missing mid
 * mapped to "none".
 */
package com.evdarix.kiosk

import androidx.preference.PreferenceManager
import com.evdarix.lib.mlkc.dependencies.managers.device.DateManager
import com.evdarix.lib.mlkc.dependencies.stores.member.MemberStore
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.KCRight
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemberStoreTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The store is built on the application's default shared preferences and a DateManager;
     * refreshAt is later checked with another DateManager.
     */
    private val store = MemberStore(PreferenceManager.getDefaultSharedPreferences(context), DateManager())

    @Before
    fun emptyDatabase() {
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    @Test
    fun connectedMemberIsKeptWithItsPasswordEncryptedAndReadBack() {
        // test() subscribes at once, so the initial "none" emission is recorded before the first
        // save.
        val connected = store.observeOnConnectedMemberChanges().map { it.mid ?: "none" }.test()
        store.saveConnectedMember("ann@example.org", "first", "m1", null, context).blockingAwait()
        store.saveConnectedMember("bob@example.org", "s3cret", "m2", mapOf("address" to mapOf("city" to "Lyon")), context)
            .blockingAwait()
        Realm.getDefaultInstance().executeTransaction {
            // Adds a right tied to account m2 so that the deletion can be seen to remove rights
            // too.
            it.copyToRealmOrUpdate(KCRight().apply { mid = "r"; accountMid = "m2" })
        }

        val member = KCMember.getMainAuthenticatedMember()!!
        assertEquals(listOf("bob@example.org", "m2"), listOf(member.login, member.mid))
        assertNotEquals("s3cret", member.rawPassword)
        assertEquals("s3cret", member.decryptPassword(context))
        assertEquals(mapOf("city" to "Lyon"), KCMember.getInfo(member)!!["address"])
        assertEquals("m2", store.getConnectedMember().blockingGet()!!.mid)
        val saved = Realm.getDefaultInstance().where(KCMember::class.java).findAll()
        // Sorted by mid as m1 then m2, the list shows that the first saved member is still stored
        // but is no longer main.
        assertEquals(listOf(false, true), saved.sortedBy { it.mid }.map { it.isMainMember })
        // just saved: the member's refresh is not due yet
        assertTrue(DateManager().isAfterCurrentDate(store.refreshAt))

        store.deleteConnectedMember().blockingAwait()

        assertNull(KCMember.getMainAuthenticatedMember())
        assertNull(store.getConnectedMember().blockingGet())
        assertEquals(0, Realm.getDefaultInstance().where(KCRight::class.java).count())
        // Four emissions: "none" at subscription, m1 and m2 on each save, then "none" after the
        // delete.
        connected.assertValues("none", "m1", "m2", "none")
    }
}
