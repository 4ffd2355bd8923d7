/*
 * Checks the V5 clients against a local KioskServer. AuthV5RestClient handles the token flows. A
 * device token comes from client credentials. A member token comes from a legacy login whose HTTP
 * error carries a redirect, and the tokens sit in that redirect's fragment. Refresh tokens work
 * once and stop working after logout. ApiV5RestClient then reads member data and rights, and it
 * gets its tokens from a dynamic proxy in place of a real credentials repository. The server must
 * be started before the lazy auth client is first used, because that client reads the
 * configuration.
 */
package com.evdarix.networking

import android.net.Uri
import com.evdarix.kioskserver.KioskServer
import com.evdarix.lib.mlkc.config.IAppInfoConfiguration
import com.evdarix.networking.v5.api.client.ApiV5RestClient
import com.evdarix.networking.v5.api.client.AuthV5RestClient
import com.evdarix.networking.v5.model.dto.TokenType
import com.evdarix.networking.v5.model.dto.auth.AuthDeviceRequest
import com.evdarix.networking.v5.model.dto.auth.AuthMemberLoginV5Request
import com.evdarix.networking.v5.model.dto.auth.AuthMemberRequest
import com.evdarix.networking.v5.model.dto.auth.AuthTokenRequest
import com.evdarix.networking.v5.model.dto.user.UserSsoLogoutRequest
import com.evdarix.networking.v5.repository.ICredentialsRepository
import com.google.gson.Gson
import io.reactivex.Maybe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import java.lang.reflect.Proxy
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class V5RestClientsTest {
    private lateinit var server: KioskServer
    private lateinit var configuration: IApiConfiguration
    /**
     * This fixed app identity is handed to both clients.
     */
    private val appInfo = object : IAppInfoConfiguration {
        override fun appIdentifier() = "kiosk-test"
        override fun appVersion() = "1.0"
        override fun appBuildNumber() = 1
    }
    /**
     * Lazy, so the client is first built inside a test, after start() has set configuration. An
     * eager initializer would read the lateinit field too early and throw
     * UninitializedPropertyAccessException.
     */
    private val auth by lazy { AuthV5RestClient(Gson(), appInfo, configuration).authenticateService }

    @Before
    fun start() {
        server = KioskServer().start()
        configuration = server.apiConfiguration()
    }

    @After
    fun stop() = server.stop()

    /**
     * This throws if the server's configuration has no client id.
     */
    private fun clientId() = configuration.getClientId()!!

    private fun deviceToken() = auth.loginForDevice(AuthDeviceRequest(
        clientId = clientId(), clientSecret = configuration.getClientSecret()!!,
        deviceId = "device-1", accountDatabaseId = configuration.getDeviceDatabaseMid()!!
    )).blockingGet()

    /** The legacy login's error, which carries the redirect. */
    private fun legacyLogin(login: String, password: String) = auth.loginUser(AuthMemberLoginV5Request(
        clientId = clientId(), accountDatabaseId = configuration.getMemberDatabaseMid()!!, login = login,
        password = password, state = "state-1", redirectUri = configuration.v5LoginRedirectUri()!!
    )).blockingGet() as HttpException

    /** The redirect's fragment read as CredentialsV5Repository reads it. */
    private fun memberRedirect(): Uri {
        // The Location header of the error response holds the redirect. response()!! assumes the
        // HttpException carries a response.
        val location = Uri.parse(legacyLogin("ines@example.org", "blue-lantern-9").response()!!.headers()["location"])
        // The fragment is moved into the query so that getQueryParameter can read it. For example,
        // a fragment like access_token=...&state=... becomes ?access_token=...&state=....
        return Uri.parse("${location.scheme}://${location.host}?${location.fragment}")
    }

    @Test
    fun fetchesTheDeviceTokenAndRefreshesTokens() {
        val device = deviceToken()
        // The device token lasts 3600 seconds.
        assertEquals(3600L, device.expiresIn)

        // A refresh returns a new access token.
        val refreshed = auth.refreshToken(AuthTokenRequest(clientId(), device.refreshToken!!)).blockingGet()
        assertNotEquals(device.accessToken, refreshed.accessToken)

        // Reusing the same refresh token fails with HTTP 400, so each refresh token works once.
        // With ignoreElement(), blockingGet returns the error instead of throwing it, which is why
        // it is cast here.
        val spent = auth.refreshToken(AuthTokenRequest(clientId(), device.refreshToken!!)).ignoreElement().blockingGet()
        assertEquals(400, (spent as HttpException).code())
    }

    @Test
    fun legacyLoginAnswersWithItsRedirectLocation() {
        val redirect = memberRedirect()
        // Only the scheme and host are kept from the redirect, so the check ignores the path.
        assertEquals("kioskapp://legacy", "${redirect.scheme}://${redirect.host}")
        assertEquals("state-1", redirect.getQueryParameter("state"))
        assertEquals("3600", redirect.getQueryParameter("expires_in"))
        assertTrue(redirect.getQueryParameter("access_token")!!.isNotEmpty())

        // A wrong password yields 401, not a redirect.
        assertEquals(401, legacyLogin("ines@example.org", "red-lantern").code())
    }

    @Test
    fun givesTheBrowserLoginAndLogoutUrlsAndLogsOut() {
        val loginUrl = Uri.parse(auth.loginForUser(AuthMemberRequest(
            clientId = clientId(), accountDatabaseId = configuration.getMemberDatabaseMid()!!,
            state = "state-2", redirectUri = "${configuration.v5AuthRedirectUri()}/login"
        )).blockingGet().url)
        // The browser login URL is built on the auth base URL and echoes the state and the
        // redirect_uri.
        assertTrue(loginUrl.toString().startsWith(configuration.v5AuthBaseUrl()))
        assertEquals("state-2", loginUrl.getQueryParameter("state"))
        assertEquals("kioskapp://redirect/oauth2/login", loginUrl.getQueryParameter("redirect_uri"))

        val member = memberRedirect()
        // Logout and SSO logout take the member's access token as a Bearer header.
        val bearer = "Bearer ${member.getQueryParameter("access_token")}"
        val logoutUrl = Uri.parse(auth.logoutSso(bearer, UserSsoLogoutRequest("kioskapp://redirect/oauth2/logout")).blockingGet().url)
        assertEquals("kioskapp://redirect/oauth2/logout", logoutUrl.getQueryParameter("redirect_uri"))

        // Logout completes with no value.
        assertNull(auth.logout(bearer).blockingGet())
        // Once the member has logged out, that member's refresh token is rejected with 400.
        val afterLogout = auth.refreshToken(AuthTokenRequest(clientId(), member.getQueryParameter("refresh_token")!!)).ignoreElement().blockingGet()
        assertEquals(400, (afterLogout as HttpException).code())
    }

    @Test
    fun readsTheMemberAndTheRightsOfMemberAndDevice() {
        // The keys are the method names of ICredentialsRepository that the proxy below answers.
        val tokens = mapOf("getDeviceToken" to deviceToken().accessToken, "getMemberToken" to memberRedirect().getQueryParameter("access_token")!!)
        // Every call on the proxy returns Maybe.just of the token mapped to the method's name.
        // getValue throws NoSuchElementException for any other method, and that includes toString,
        // hashCode and equals, which a Proxy also routes here.
        val credentials = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICredentialsRepository::class.java)) { _, method, _ ->
            Maybe.just(tokens.getValue(method.name))
        } as ICredentialsRepository
        val api = ApiV5RestClient(Gson(), appInfo, configuration, credentials)

        // Synchronize completes with no value before the user is read.
        assertNull(api.memberService.synchronizeUser().blockingGet())
        val member = api.memberService.getUserInformation().blockingGet()
        assertEquals("member-ines", member.id)
        // extra is a JSON string, so it is parsed here to read a field.
        assertEquals("Ines", Gson().fromJson(member.extra, Map::class.java)["first_name"])

        assertNull(api.rightsService.synchronizeRights().blockingGet())
        // A member token yields exactly one right, and single() fails on any other count.
        val memberRight = api.rightsService.getRights(TokenType.MEMBER).blockingGet().rights.single()
        assertEquals(Triple("right-ines-gardens", 85L, 90L), Triple(memberRight.id, memberRight.issueNumberStart, memberRight.issueNumberEnd))
        // The Date is read through the default time zone's Calendar, and Calendar months are
        // zero-based.
        val start = Calendar.getInstance().apply { time = memberRight.issueDateStart!! }
        assertEquals(Triple(2024, Calendar.APRIL, 1), Triple(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)))
        // A device token yields only the device's right.
        assertEquals(listOf("right-device-gardens-84"), api.rightsService.getRights(TokenType.DEVICE).blockingGet().rights.map { it.id })
    }
}
