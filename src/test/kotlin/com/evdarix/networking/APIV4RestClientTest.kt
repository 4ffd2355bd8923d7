/*
 * Checks the V4 REST client against a local KioskServer that is started before each test and
 * stopped after it. Every request is a RequestParamsV4 that carries the kiosk's basic auth and
 * business id, both read from the running server's configuration. The request goes through
 * APIV4RestClient, and blockingGet waits for the answer. Small helpers build the shared request
 * bodies, so each test only states what it expects back: a member login, the raw rights, or the
 * rights compiled into titles, versions and issues.
 */
package com.evdarix.networking

import com.evdarix.kioskserver.KioskServer
import com.evdarix.networking.v4.api.client.APIV4RestClient
import com.evdarix.networking.v4.model.dto.auth.AuthV4Params
import com.evdarix.networking.v4.model.dto.auth.AuthenticateMemberV4Params
import com.evdarix.networking.v4.model.dto.base.RequestParamsV4
import com.evdarix.networking.v4.model.dto.member.MemberSyncV4Params
import com.evdarix.networking.v4.model.dto.member.MemberV4Params
import com.evdarix.networking.v4.model.dto.rights.CompiledRightsV4Params
import com.evdarix.networking.v4.model.dto.rights.RightsV4Params
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class APIV4RestClientTest {
    /**
     * A new server is started for each test, so tests share no server state.
     */
    private lateinit var server: KioskServer
    /**
     * This is read from the running server, so the client sends its requests to that server.
     */
    private lateinit var configuration: IApiConfiguration

    @Before
    fun start() {
        // The started instance is kept so that stop() can shut down the same server after the
        // test.
        server = KioskServer().start()
        configuration = server.apiConfiguration()
    }

    @After
    fun stop() = server.stop()

    /**
     * The kiosk credentials pair is repeated in every V4 request body, so it is built once here.
     */
    private fun auth() = AuthV4Params(configuration.getKioskBasicAuth(), configuration.getKioskBusinessMid())

    /**
     * This wraps one member's login in the list that the rights requests take, with a null first
     * argument, so the member's rights come back next to the device's.
     */
    private fun members(login: String, password: String) =
        arrayListOf(MemberV4Params(null, MemberSyncV4Params(params = MemberSyncV4Params.Params(login, password))))

    /**
     * The request id embeds the login, so an answer can be matched to its call.
     * getMemberDatabaseMid()!! throws if the configuration has no member database.
     */
    private fun authenticate(login: String, password: String) = APIV4RestClient.authenticateMember(
        configuration,
        RequestParamsV4(method = "authenticate", mRequestID = "request-$login", requestParams = AuthenticateMemberV4Params(
            auth(), configuration.getKioskPointOfSaleMid(), configuration.getMemberDatabaseMid()!!,
            MemberSyncV4Params(params = MemberSyncV4Params.Params(login, password))
        ))
    ).blockingGet()

    @Test
    fun authenticatesAMemberAndPassesTheServersErrorCode() {
        // With the correct password, the answer echoes the request id and carries the member's id
        // and info map.
        val accepted = authenticate("claire@example.org", "north-wind-42")
        assertEquals("request-claire@example.org", accepted.requestId)
        assertEquals("member-claire", accepted.result!!.value.mid)
        assertEquals("Claire", accepted.result!!.value.info!!["first_name"])

        // With a wrong password, the result is null and the error code from the server is passed
        // through unchanged.
        val refused = authenticate("claire@example.org", "south-wind")
        assertNull(refused.result)
        assertEquals(-42204, refused.error!!.errorCode)
    }

    @Test
    fun retrievesTheRawRightsOfTheDeviceAndTheMember() {
        val rights = APIV4RestClient.getRights(configuration, RequestParamsV4(mRequestID = "raw", requestParams = RightsV4Params(
            auth(), configuration.getKioskPointOfSaleMid(), "device-1", memberParams = members("claire@example.org", "north-wind-42")
        ))).blockingGet().result!!.value!!

        // The device's right comes first and the member's right follows, in the order the server
        // sends them.
        assertEquals(listOf("right-device-gardens-84", "right-claire-courier-march"), rights.map { it.mid })
        val claires = rights[1]
        assertEquals("member-claire", claires.accountMid)
        assertEquals("title-courier", claires.titleMid)
        assertEquals("2024-03-01", claires.issueDateStart)
        // The device right belongs to no account, so its accountMid is null.
        assertNull(rights[0].accountMid)
    }

    @Test
    fun retrievesTheCompiledRightsAsTitlesVersionsAndIssues() {
        val titles = APIV4RestClient.getCompiledRights(configuration, RequestParamsV4(mRequestID = "compiled", requestParams = CompiledRightsV4Params(
            auth(), configuration.getKioskPointOfSaleMid(), "device-1", memberParams = members("claire@example.org", "north-wind-42")
        ))).blockingGet().result!!.value!!

        // The rights come back nested: titles hold versions, versions hold issues, and issues hold
        // releases with their format.
        assertEquals(listOf("title-courier", "title-gardens"), titles.map { it.mid })
        assertEquals(listOf("version-courier-national", "version-courier-city"), titles[0].versions!!.map { it.mid })
        val national = titles[0].versions!![0]
        assertEquals(true, national.isMain)
        assertEquals(listOf("issue-courier-1201", "issue-courier-1202"), national.issues!!.map { it.mid })
        val issue = national.issues!![0]
        assertEquals(listOf("x-ml-pdf"), issue.releases!!.map { it.format })
        assertEquals(Triple(2024, 3, 14), Triple(issue.year, issue.month, issue.day))
        assertEquals("Thursday edition", issue.description)
        assertEquals(true, issue.hasRight)
        // A version with no issues yields an empty list, not null.
        assertEquals(emptyList<String>(), titles[0].versions!![1].issues!!.map { it.mid })
        assertEquals(listOf("issue-gardens-84"), titles[1].versions!!.single().issues!!.map { it.mid })
    }
}
