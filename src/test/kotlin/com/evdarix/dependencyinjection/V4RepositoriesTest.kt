/*
 * Tests of the v4 repositories against a local server: password login, compiling raw rights on the
 * device, re-authenticating the member when due, and logout. Each test starts from a fresh server,
 * a module set for v4 login, and the stored catalogue, so the rights only need to mark issues that
 * already exist. ListenedEvents checks which operation events RemoteV4Repository emits along the
 * way.
 */
package com.evdarix.dependencyinjection

import com.evdarix.dependencyinjection.repository.remoteV4.RemoteV4Repository
import com.evdarix.kioskserver.KioskServer
import com.evdarix.lib.mlkc.dependencies.managers.device.DateManager
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.lib.mlkc.operations.base.KCOperation.AUTHENTICATE_MEMBER
import com.evdarix.lib.mlkc.operations.base.KCOperation.COMPILE_RIGHTS
import com.evdarix.lib.mlkc.operations.base.KCOperation.LOGOUT_MEMBER
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus.FAILED
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus.STARTED
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus.SUCCEEDED
import com.evdarix.networking.v4.model.dto.base.NetworkErrorResponseV4
import io.reactivex.Completable
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class V4RepositoriesTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: KioskServer
    private lateinit var module: DIModule

    @Before
    fun start() {
        server = KioskServer().start()
        module = kioskModule(server, LoginMethod.LOGIN_PASSWORD_V4)
        server.storeCatalogue()
    }

    @After
    fun stop() = server.stop()

    /** KSActionsUtils.loginMember's steps, through the module's repositories. */
    private fun login(login: String, password: String): Throwable? = with(module) {
        // The chain emits STARTED, authenticates, saves the member under the mid and info the
        // server returned, stamps the last update, then invalidates and refreshes the rights
        // before emitting SUCCEEDED. Any failure goes through onErrorResumeNext, which emits the
        // error event and rethrows, and blockingGet on the Completable returns that error, or null
        // on success.
        RemoteV4Repository.emitEvent(AUTHENTICATE_MEMBER, STARTED)
            .andThen(RemoteV4Repository.authenticateMember(apiConfiguration, login, password, kcContext)
                .flatMapCompletable { memberStore.saveConnectedMember(login, password, it.mid!!, it.info, context) }
                .doOnComplete { memberStore.updateLastUpdateAtToNow() })
            .andThen(rightsRepository.invalidate().andThen(rightsRepository.refreshRights()))
            .andThen(RemoteV4Repository.emitEvent(AUTHENTICATE_MEMBER, SUCCEEDED))
            .onErrorResumeNext { RemoteV4Repository.emitError(AUTHENTICATE_MEMBER, it).andThen(Completable.error(it)) }
            .blockingGet()
    }

    @Test
    fun rightPasswordSavesTheMemberAndItsRightsWrongOneEndsInTheErrorEvent() {
        val refused = ListenedEvents()
        // A wrong password must end with the server's v4 error code -42204 and leave no
        // authenticated member; the event list shows the error arriving as a FAILED event that
        // carries the same error object.
        val error = login("claire@example.org", "south-wind") as NetworkErrorResponseV4
        assertEquals(-42204, error.errorCode)
        assertEquals(listOf(Triple(AUTHENTICATE_MEMBER, STARTED, null), Triple(AUTHENTICATE_MEMBER, FAILED, error)), refused.told())
        assertNull(KCMember.getMainAuthenticatedMember())

        val accepted = ListenedEvents()
        assertNull(login("claire@example.org", "north-wind-42"))
        assertEquals(listOf(STARTED, SUCCEEDED), accepted.told().map { it.second })
        assertEquals("member-claire", KCMember.getMainAuthenticatedMember()!!.mid)
        // Claire's March national editions, and the free issue
        assertEquals(listOf("issue-courier-1201", "issue-courier-1202", "issue-gardens-84"), issuesWithRight())
    }

    @Test
    fun rawRightsAreCompiledOnTheDevice() {
        // With raw rights enabled, refreshing fetches the rights and compiles them on the device,
        // and the whole refresh is reported as a single COMPILE_RIGHTS success.
        module.kcContext.settings.rawRightsEnabled = true
        // The member is saved directly without authenticating, so refreshRights is the only
        // network work in this test.
        module.memberStore.saveConnectedMember("0042117", "harbour-7", "member-paul", null, context).blockingAwait()
        val events = ListenedEvents()

        module.rightsRepository.refreshRights().blockingAwait()

        assertEquals(listOf(Triple(COMPILE_RIGHTS, SUCCEEDED, null)), events.told())
        val rights = Realm.getDefaultInstance().where(KCRight::class.java).findAll().map { it.mid to it.accountMid }
        // A member right keeps the member's mid as accountMid, while the device right has null;
        // each of them marks one issue.
        assertEquals(setOf("right-paul-gardens-85" to "member-paul", "right-device-gardens-84" to null), rights.toSet())
        assertEquals(listOf("issue-gardens-84", "issue-gardens-85"), issuesWithRight())
        assertTrue(DateManager().isAfterCurrentDate(module.rightsStore.refreshAt))
    }

    @Test
    fun memberIsAuthenticatedAgainWhenDueAndLoggedOutWhenRefused() {
        // The Completable is built once, before login, and awaited three times below; the changing
        // outcomes show that each subscription reads the stored last update at the moment it runs.
        val refresh = module.memberRepository.refreshMember()
        login("claire@example.org", "north-wind-42")
        // Deleting the last update date makes the refresh due, so this await authenticates the
        // member again and sets a future refresh time.
        module.memberStore.deleteLastUpdateAt()
        refresh.blockingAwait()
        assertTrue(DateManager().isAfterCurrentDate(module.memberStore.refreshAt))

        // the password changed on the server: nothing is asked before the refresh is due
        module.memberStore.saveConnectedMember("claire@example.org", "old-password", "member-claire", null, context).blockingAwait()
        module.memberStore.updateLastUpdateAtToNow()
        refresh.blockingAwait()
        assertEquals("member-claire", KCMember.getMainAuthenticatedMember()?.mid)
        // Once the refresh is due again, the password the server now refuses logs the member out.
        module.memberStore.deleteLastUpdateAt()
        refresh.blockingAwait()
        assertNull(KCMember.getMainAuthenticatedMember())
        // her rights went with her: the issues keep the device's rights alone
        assertEquals(listOf("issue-gardens-84"), issuesWithRight())
    }

    @Test
    fun logoutRemovesTheMemberAndRefreshesTheRights() {
        login("claire@example.org", "north-wind-42")
        // The listener is created after login, so login's own events are not in the list.
        val events = ListenedEvents()

        // Logout must emit LOGOUT_MEMBER STARTED then SUCCEEDED, remove the member and refresh the
        // rights, so only the device's issue keeps a right.
        module.loginRepository.logout().blockingAwait()

        assertEquals(listOf(Triple(LOGOUT_MEMBER, STARTED, null), Triple(LOGOUT_MEMBER, SUCCEEDED, null)), events.told())
        assertNull(KCMember.getMainAuthenticatedMember())
        assertEquals(listOf("issue-gardens-84"), issuesWithRight())
    }
}
