/*
 * Tests of the v5 token flows against a local server. Password login through LoginUseCase stores
 * member tokens and refreshes the member and its rights. A device token is cached until it
 * expires, and an expired member token is refreshed, with a refused refresh logging the member
 * out. Member data is synchronized again only once it is due. Setup matches the v4 tests except
 * that the module uses LOGIN_PASSWORD_V5.
 */
package com.evdarix.dependencyinjection

import com.evdarix.app.awaitUntil
import com.evdarix.kioskserver.KioskServer
import com.evdarix.lib.mlkc.dependencies.managers.device.DateManager
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.mlks.module.login.usecase.LoginUseCase
import com.evdarix.networking.v5.model.dao.auth.TokenCredentials
import com.evdarix.networking.v5.model.dto.TokenType
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class V5RepositoriesTest {
    private lateinit var server: KioskServer
    private lateinit var module: DIModule

    @Before
    fun start() {
        server = KioskServer().start()
        module = kioskModule(server, LoginMethod.LOGIN_PASSWORD_V5)
        server.storeCatalogue()
    }

    @After
    fun stop() = server.stop()

    private fun login(login: String, password: String) = with(module) {
        // blockingGet on the use case's Completable returns null on success or the error it ended
        // with, so callers can cast the result to HttpException.
        LoginUseCase(credentialsRepository, memberRepository, rightsRepository).loginMemberV5(login, password).blockingGet()
    }

    /** About an hour ahead, as the server's expires_in (seconds) says. */
    private fun assertExpiresInAnHour(credentials: TokenCredentials) {
        // The range allows up to ten seconds between the server's reply and this check: an
        // expires_in of 3600 s puts the expiry at most 3,600,000 ms ahead, and 3,590,000 ms is the
        // lower bound.
        val ahead = credentials.expiredAt.time - System.currentTimeMillis()
        assertTrue("expires in $ahead ms", ahead in 3_590_000..3_600_000)
    }

    @Test
    fun passwordLoginSavesTheTokensAndRefreshesMemberAndRights() {
        // The wrong password is refused with HTTP 401, and no member token is stored.
        assertEquals(401, (login("ines@example.org", "red-lantern") as HttpException).code())
        assertNull(module.credentialsStore.getTokenCredentialsForMember().blockingGet())

        assertNull(login("ines@example.org", "blue-lantern-9"))

        assertExpiresInAnHour(module.credentialsStore.getTokenCredentialsForMember().blockingGet()!!)
        val member = KCMember.getMainAuthenticatedMember()!!
        assertEquals("member-ines", member.mid)
        assertEquals("Ines", KCMember.getInfo(member)!!["first_name"])
        // Ines's gardens issues from number 85 and April on, and the device's (free) one
        assertEquals(listOf("issue-gardens-84", "issue-gardens-85"), issuesWithRight())
        // Both stores must hold a sync time later than now after login.
        assertTrue(DateManager().isAfterCurrentDate(module.memberStore.syncAt))
        assertTrue(DateManager().isAfterCurrentDate(module.rightsStore.syncAt))
    }

    @Test
    fun deviceTokenIsFetchedAndFetchedAgainOnceExpired() {
        // The first call fetches the device token and stores it; the second call must return the
        // stored token unchanged.
        val token = module.credentialsRepository.getDeviceToken().blockingGet()!!
        val stored = module.credentialsStore.getTokenCredentialsForDevice().blockingGet()!!
        assertEquals(token, stored.accessToken)
        assertExpiresInAnHour(stored)
        assertEquals(token, module.credentialsRepository.getDeviceToken().blockingGet())

        // Moving the expiry one second into the past makes the stored token expired, so the next
        // call must fetch a different one.
        module.credentialsStore.saveTokenCredentialsForDevice(stored.copy(expiredAt = Date(System.currentTimeMillis() - 1000))).blockingAwait()
        val fresh = module.credentialsRepository.getDeviceToken().blockingGet()
        assertNotEquals(token, fresh)
        // Asking the rights service with the DEVICE token type must return the device right and
        // nothing else.
        assertEquals(listOf("right-device-gardens-84"), module.rightsService.getRights(TokenType.DEVICE).blockingGet().rights.map { it.id })

        // the support logs name both token calls, not the tokens
        val auth = server.apiConfiguration().v5AuthBaseUrl()
        // logs joins the text of every file in the external cache's "logs" folder; it is polled
        // through awaitUntil rather than read once.
        fun logs() = File(RuntimeEnvironment.getApplication().externalCacheDir, "logs").listFiles()!!.joinToString("") { it.readText() }
        // Two lines answered 200 from the auth base URL, one for each token fetch above, must
        // appear while neither token's value appears anywhere.
        awaitUntil("the token calls logged") { logs().lines().count { it.contains("<-- 200 $auth") } == 2 }
        assertFalse(logs().contains(token) || logs().contains(fresh!!))
    }

    @Test
    fun expiredMemberTokenIsRefreshedAndARefusedRefreshLogsTheMemberOut() {
        login("ines@example.org", "blue-lantern-9")
        // The auto-logout stream stays subscribed on the trampoline scheduler across the refused
        // refresh and is disposed right after it, and the logout assertions below depend on that.
        val autoLogout = module.loginRepository.observeOnAutoLogout().subscribeOn(Schedulers.trampoline()).subscribe()
        val credentials = module.credentialsStore.getTokenCredentialsForMember().blockingGet()!!
        // An expiry at epoch 0 forces getMemberToken to refresh with the stored refresh token.
        module.credentialsStore.saveTokenCredentialsForMember(credentials.copy(expiredAt = Date(0))).blockingAwait()
        val refreshed = module.credentialsRepository.getMemberToken().blockingGet()
        assertNotEquals(credentials.accessToken, refreshed)
        assertExpiresInAnHour(module.credentialsStore.getTokenCredentialsForMember().blockingGet()!!)
        assertEquals("member-ines", module.memberService.getUserInformation().blockingGet().id)

        // The same credentials with the refresh token "revoked" and an expiry at epoch 0 make the
        // next refresh attempt go to the server with a token it refuses.
        module.credentialsStore.saveTokenCredentialsForMember(credentials.copy(refreshToken = "revoked", expiredAt = Date(0))).blockingAwait()

        // ignoreElement turns the token call into a Completable, so blockingGet returns the error
        // instead of throwing it.
        val refused = module.credentialsRepository.getMemberToken().ignoreElement().blockingGet()
        autoLogout.dispose()

        // The server answers 400, and the member, its tokens and its rights are gone, leaving only
        // the device's issue.
        assertEquals(400, (refused as HttpException).code())
        assertNull(KCMember.getMainAuthenticatedMember())
        assertNull(module.credentialsStore.getTokenCredentialsForMember().blockingGet())
        assertEquals(listOf("issue-gardens-84"), issuesWithRight())
    }

    @Test
    fun memberIsSynchronizedAndReadAgainWhenDue() {
        login("ines@example.org", "blue-lantern-9")
        val refresh = module.memberRepository.refreshMember()
        // The member is overwritten with a record holding only its mid, which leaves rawInfo null;
        // the refresh is not due, so the info is not read again.
        module.memberStore.saveConnectedMember(KCMember().apply { mid = "member-ines" }).blockingAwait()

        refresh.blockingAwait()
        assertNull(KCMember.getMainAuthenticatedMember()!!.rawInfo)

        // Invalidating makes the member due, so the next await reads the user information from the
        // server and sets a future sync time.
        module.memberRepository.invalidate().blockingAwait()
        refresh.blockingAwait()
        assertEquals("Ines", KCMember.getInfo(KCMember.getMainAuthenticatedMember()!!)!!["first_name"])
        assertTrue(DateManager().isAfterCurrentDate(module.memberStore.syncAt))
    }
}
