/*
 * Builds V4 API requests for member authentication, compiled rights and raw user rights, sends
 * them through APIV4RestClient, and turns each NetworkResponseV4 into either its result value or
 * an error inside an RxJava Single. Every request carries kiosk auth taken from the configuration
 * and a fresh UUID request id. The same singleton is also an event hub. A shared mutable listener
 * list receives operation status updates, which are posted to the main thread. Callers can post
 * them directly, or wrap them in a Completable so they can be chained after network work.
 */
package com.evdarix.dependencyinjection.repository.remoteV4

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.operations.base.KCOperation
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus
import com.evdarix.networking.v4.api.client.APIV4RestClient
import com.evdarix.networking.v4.configuration.IApiV4Configuration
import com.evdarix.networking.v4.model.dto.auth.AuthV4Params
import com.evdarix.networking.v4.model.dto.auth.AuthenticateMemberV4Params
import com.evdarix.networking.v4.model.dto.base.NetworkResponseV4
import com.evdarix.networking.v4.model.dto.base.RequestParamsV4
import com.evdarix.networking.v4.model.dto.member.AuthenticateMemberResponseV4
import com.evdarix.networking.v4.model.dto.member.MemberSyncV4Params
import com.evdarix.networking.v4.model.dto.member.MemberV4Params
import com.evdarix.networking.v4.model.dto.rights.CompiledRightsV4Params
import com.evdarix.networking.v4.model.dto.rights.RightsV4Params
import com.evdarix.networking.v4.model.dto.rights.RightsV4Response
import com.evdarix.networking.v4.model.dto.title.TitleV4Response
import io.reactivex.Completable
import io.reactivex.Single
import java.util.UUID

object RemoteV4Repository : IRemoteV4Repository, IEventsRepository {

    interface APIRequestListener {
        /**
         * Runs on the main thread with the operation, its status, and the response or error behind
         * it. Either of the last two may be null.
         */
        fun onRequestChangeListener(operation: KCOperation, operationStatus: KcOperationStatus, networkResponse: NetworkResponseV4<*>?, throwable: Throwable?)
    }

    /////////////////////////////////////////////////
    // EVENTS
    //////////////////////////////////////////////////

    val listeners: ArrayList<APIRequestListener> = arrayListOf()

    /**
     * Listeners run later on the main looper, not inside this call, so the caller returns before
     * any listener has seen the update.
     */
    fun notifyListeners(operation: KCOperation, status: KcOperationStatus, networkResponse: NetworkResponseV4<*>? = null, throwable: Throwable? = null) {
        Handler(Looper.getMainLooper()).post {
            for (listener in listeners) {
                listener.onRequestChangeListener(operation, status, networkResponse, throwable)
            }
        }
    }

    /////////////////////////////////////////////////
    // FUNCTIONS
    //////////////////////////////////////////////////

    override fun authenticateMember(apiConfiguration: IApiV4Configuration, login: String, password: String?, kcContext: KCContext): Single<AuthenticateMemberResponseV4> {
        // The password may be null and is passed through as given. A null member database mid is
        // replaced before the params are built.
        val params = AuthenticateMemberV4Params(createAuthParams(apiConfiguration), apiConfiguration.getKioskPointOfSaleMid(), apiConfiguration.getMemberDatabaseMid() ?: "", MemberSyncV4Params(params = MemberSyncV4Params.Params(login, password)))
        // The method name is set explicitly here. The rights calls below leave RequestParamsV4's
        // default method in place.
        return APIV4RestClient.authenticateMember(
            apiConfiguration,
            RequestParamsV4(method = "authenticate", mRequestID = generateRequestId(), requestParams = params)
        ).map { unwrapResult(it) }
    }

    /**
     * Only the main authenticated member is sent. If none is authenticated, createMemberParams
     * yields an empty member list.
     */
    override fun getCompiledRights(apiConfiguration: IApiV4Configuration, kcContext: KCContext): Single<List<TitleV4Response>> {
        val kcSettings = kcContext.settings
        val kcMember = KCMember.getMainAuthenticatedMember()
        val params = CompiledRightsV4Params(
            auth = createAuthParams(apiConfiguration),
            pointOfSale = apiConfiguration.getKioskPointOfSaleMid(),
            deviceId = kcSettings.getDeviceId(kcContext),
            memberParams = createMemberParams(kcMember, kcContext.androidContext)
        )
        // Mapping through unwrapResult makes the Single fail with the server error, or with "no
        // result found" when no value came back.
        return APIV4RestClient.getCompiledRights(
            apiConfiguration,
            RequestParamsV4(mRequestID = generateRequestId(), requestParams = params)
        ).map { unwrapResult(it) }
    }


    /**
     * Builds the same inputs as getCompiledRights but calls the rights endpoint. It returns raw
     * rights entries instead of titles.
     */
    override fun getUserRights(apiConfiguration: IApiV4Configuration, kcContext: KCContext): Single<List<RightsV4Response>> {
        val kcSettings = kcContext.settings
        val kcMember = KCMember.getMainAuthenticatedMember()
        val params = RightsV4Params(
            auth = createAuthParams(apiConfiguration),
            pointOfSale = apiConfiguration.getKioskPointOfSaleMid(),
            deviceId = kcSettings.getDeviceId(kcContext),
            memberParams = createMemberParams(kcMember, kcContext.androidContext)
        )
        return APIV4RestClient.getRights(
            apiConfiguration,
            RequestParamsV4(mRequestID = generateRequestId(), requestParams = params)
        ).map { unwrapResult(it) }
    }

    /**
     * Nothing is posted until the returned Completable is subscribed. It then completes at once,
     * without waiting for listeners to run.
     */
    override fun emitEvent(operation: KCOperation, status: KcOperationStatus): Completable {
        return notifyListenersCompletable(operation, status)
    }

    /**
     * Always reports FAILED with the throwable and no network response.
     */
    override fun emitError(operation: KCOperation, throwable: Throwable): Completable {
        return notifyListenersCompletable(operation, KcOperationStatus.FAILED, null, throwable)
    }

    /////////////////////////////////////////////////
    // PRIVATE FUNCTIONS
    //////////////////////////////////////////////////

    private fun createMemberParams(kcMember: KCMember?, context: Context): ArrayList<MemberV4Params> {
        // A null member gives an empty list. A member gives exactly one entry holding its mid, its
        // login and its decrypted password.
        val members: ArrayList<MemberV4Params> = arrayListOf()
        kcMember?.let {
            members.add(
                MemberV4Params(
                    it.mid, MemberSyncV4Params(
                        params = MemberSyncV4Params.Params(
                            it.login, it.decryptPassword(context)
                        )
                    )
                )
            )
        }
        return members
    }

    private fun createAuthParams(apiConfiguration: IApiV4Configuration): AuthV4Params {
        return AuthV4Params(apiConfiguration.getKioskBasicAuth(), apiConfiguration.getKioskBusinessMid())
    }

    private fun generateRequestId(): String {
        // The id is generated when the repository method is called, not per subscription, so
        // resubscribing to the same Single reuses it.
        return UUID.randomUUID().toString()
    }

    // Throws the response error if present, or when no result value came back
    @Throws(Throwable::class)
    private fun <T> unwrapResult(response: NetworkResponseV4<T>): T {
        // An error wins even when a result is also present.
        if (response.error != null) {
            throw response.error!!
        }

        if (response.result?.value == null) {
            throw Throwable("no result found")
        }

        // The null checks above ensure result and value are present by the time this line runs.
        return response.result!!.value
    }

    /////////////////////////////////////////////////
    // NOTIFY LISTENERS
    //////////////////////////////////////////////////

    fun notifyListenersCompletable(
        operation: KCOperation,
        status: KcOperationStatus,
        networkResponse: NetworkResponseV4<*>? = null,
        throwable: Throwable? = null
    ): Completable {
        // Posting is deferred until subscription. Completion is signalled right after posting is
        // queued.
        return Completable.create { emitter ->
            notifyListeners(operation, status, networkResponse, throwable)
            emitter.onComplete()
        }
    }

}
