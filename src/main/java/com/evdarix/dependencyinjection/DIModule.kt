/*
 * Builds and holds the object graph for the member, rights, credentials, login and refresh layers,
 * all derived from the six configuration objects passed to the constructor. Most collaborators are
 * lazy, so each is only built on its first read. The eager refreshRepository at the end reads
 * memberRepository and rightsRepository during construction, and that pulls in the stores,
 * services and REST clients they depend on. One SharedPreferences instance backs the stores and
 * refreshRepository, one Gson instance serves the credentials store and both REST clients, and two
 * PublishSubjects link repositories through shared event streams. The login method in
 * authConfiguration chooses between the V4 and V5 implementations.
 */
package com.evdarix.dependencyinjection

import android.content.Context

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.evdarix.dependencyinjection.manager.KCFeedsManager
import com.evdarix.dependencyinjection.model.EventOperation
import com.evdarix.dependencyinjection.repository.LoginRepository
import com.evdarix.dependencyinjection.repository.member.MemberV4Repository
import com.evdarix.dependencyinjection.repository.member.MemberV5Repository
import com.evdarix.dependencyinjection.repository.refresh.RefreshRepository
import com.evdarix.dependencyinjection.repository.remoteV4.RemoteV4Repository
import com.evdarix.dependencyinjection.repository.rights.RightsV4Repository
import com.evdarix.dependencyinjection.repository.rights.RightsV5Repository
import com.evdarix.lib.mlkc.config.IAppInfoConfiguration
import com.evdarix.lib.mlkc.config.RefreshConfiguration
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.dependencies.managers.IArticlesManager
import com.evdarix.lib.mlkc.dependencies.managers.IFeedsManager
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager
import com.evdarix.lib.mlkc.dependencies.managers.device.DateManager
import com.evdarix.lib.mlkc.dependencies.managers.device.IDateManager
import com.evdarix.lib.mlkc.dependencies.managers.tracking.ITrackingManager
import com.evdarix.lib.mlkc.dependencies.managers.tracking.KCTrackingManager
import com.evdarix.lib.mlkc.dependencies.repository.ILoginRepository
import com.evdarix.lib.mlkc.dependencies.repository.member.IMemberRepository
import com.evdarix.lib.mlkc.dependencies.repository.rights.IRightsRepository
import com.evdarix.lib.mlkc.dependencies.stores.IFeedsStore
import com.evdarix.lib.mlkc.dependencies.stores.KCFeedsStore
import com.evdarix.lib.mlkc.dependencies.stores.KCSharedPreferencesManager
import com.evdarix.lib.mlkc.dependencies.stores.member.IMemberStore
import com.evdarix.lib.mlkc.dependencies.stores.member.MemberStore
import com.evdarix.lib.mlkc.dependencies.stores.rights.IRightsStore
import com.evdarix.lib.mlkc.dependencies.stores.rights.RightsStore
import com.evdarix.lib.mlkc.model.authentication.IAuthConfiguration
import com.evdarix.lib.mlkc.model.authentication.LoginMethod
import com.evdarix.networking.IApiConfiguration
import com.evdarix.networking.v5.api.client.ApiV5RestClient
import com.evdarix.networking.v5.api.client.AuthV5RestClient
import com.evdarix.networking.v5.api.service.AuthService
import com.evdarix.networking.v5.api.service.MemberService
import com.evdarix.networking.v5.api.service.RightsService
import com.evdarix.networking.v5.repository.CredentialsV5Repository
import com.evdarix.networking.v5.repository.ICredentialsRepository
import com.evdarix.networking.v5.store.CredentialsStore
import com.evdarix.networking.v5.store.ICredentialsStore

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Each instance creates its own subjects, stores and clients, so components share state only when
 * they are wired from the same DIModule.
 */
class DIModule (
        val context: Context,
        val kcContext: KCContext,
        val appInfoConfiguration: IAppInfoConfiguration,
        val apiConfiguration: IApiConfiguration,
        val authConfiguration: IAuthConfiguration,
        val refreshConfiguration: RefreshConfiguration
) {

    /**
     * Handed only to RightsV5Repository in this module, so with a V4 login method nothing wired
     * here receives it.
     */
    val operationStatusSubject: PublishSubject<EventOperation> = PublishSubject.create()
    val gson: Gson = Gson()
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * The same subject instance goes to credentialsRepository and loginRepository, linking the two
     * through one logout event stream.
     */
    val logoutSubject: Subject<Boolean> = PublishSubject.create()

    val credentialsStore: ICredentialsStore by lazy {
        CredentialsStore(gson, sharedPreferences)
    }

    var feedStore: IFeedsStore = KCFeedsStore()

    val memberStore: IMemberStore by lazy {
        MemberStore(sharedPreferences, dateManager)
    }

    val rightsStore: IRightsStore by lazy {
        RightsStore(sharedPreferences, dateManager)
    }

    val authV5Service: AuthV5RestClient by lazy {
        AuthV5RestClient(gson, appInfoConfiguration, apiConfiguration)
    }
    /**
     * Requires credentialsRepository, which needs authService from the separate auth client, so
     * the first read of memberService or rightsService builds both REST clients.
     */
    val apiV5RestClient: ApiV5RestClient by lazy {
        ApiV5RestClient(gson, appInfoConfiguration, apiConfiguration, credentialsRepository)
    }

    val authService: AuthService by lazy {
        authV5Service.authenticateService
    }

    val memberService: MemberService by lazy {
        apiV5RestClient.memberService
    }

    val rightsService: RightsService by lazy {
        apiV5RestClient.rightsService
    }

    /**
     * DateManagerProvider serves as the lazy initializer, and the default synchronized lazy yields
     * one DateManager per module, shared by the stores and repositories.
     */
    val dateManager: IDateManager by lazy(DateManagerProvider)

    val preferencesManager: PreferencesManager = KCSharedPreferencesManager(context)

    /**
     * Receives the application context, so the manager keeps the application-wide context whatever
     * context was passed in.
     */
    val trackingManager: ITrackingManager = KCTrackingManager(context.applicationContext)

    /**
     * Captures the current feedStore instance; assigning a new feedStore afterwards leaves this
     * manager holding the old one unless feedsManager is reassigned too.
     */
    var feedsManager: IFeedsManager = KCFeedsManager(feedStore)

    var articlesManager: IArticlesManager? = null

    val credentialsRepository: ICredentialsRepository by lazy {
        CredentialsV5Repository(
                apiConfiguration,
                authService,
                credentialsStore,
                dateManager,
                logoutSubject,
                kcContext
        )
    }

    /**
     * RemoteV4Repository is passed as a value without construction, and it is supplied whatever
     * the login method is.
     */
    val loginRepository: ILoginRepository by lazy {
        LoginRepository(logoutSubject,
                authConfiguration,
                credentialsStore,
                memberStore,
                RemoteV4Repository,
                memberRepository,
                rightsRepository
        )
    }

    // V5 login methods use the V5 API, all others fall back to V4
    val memberRepository: IMemberRepository by lazy {
        when (authConfiguration.loginMethod) {
            LoginMethod.OAUTH2_V5, LoginMethod.LOGIN_PASSWORD_V5 -> MemberV5Repository(
                    dateManager, memberService, memberStore
            )
            else -> MemberV4Repository(
                    apiConfiguration,
                    this,
                    kcContext,
                    memberStore,
                    dateManager
            )
        }
    }

    val rightsRepository: IRightsRepository by lazy {

        // For example, LOGIN_PASSWORD_V5 yields RightsV5Repository, whose rightsService read
        // builds apiV5RestClient and credentialsRepository; any other method yields
        // RightsV4Repository, which takes no REST service here.
        when (authConfiguration.loginMethod) {
            LoginMethod.OAUTH2_V5, LoginMethod.LOGIN_PASSWORD_V5 -> {

                RightsV5Repository(
                        kcContext,
                        apiConfiguration,
                        rightsService,
                        rightsStore,
                        memberStore,
                        dateManager,
                        operationStatusSubject
                )
            }
            else ->  RightsV4Repository(kcContext, apiConfiguration, rightsStore, dateManager)
        }

    }

    /**
     * Eager and declared after every other eager property, so when it forces the member
     * repository, the DIModule that MemberV4Repository receives as this already has feedsManager,
     * trackingManager and the subjects set. Declaring it earlier would hand over this while later
     * fields are still unassigned.
     */
    val refreshRepository: RefreshRepository = RefreshRepository(
            memberRepository,
            rightsRepository,
            kcContext,
            refreshConfiguration,
            sharedPreferences
    )

    /**
     * An object implementing () -> DateManager so it can be passed directly to lazy; each invoke
     * makes a new DateManager, but lazy calls it at most once per DIModule.
     */
    private object DateManagerProvider: () -> DateManager {
        override fun invoke(): DateManager = DateManager()
    }

}
