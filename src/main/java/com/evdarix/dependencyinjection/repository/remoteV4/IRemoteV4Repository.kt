/*
 * Declares the V4 member and rights calls. Each takes the API configuration and the core's
 * context, and returns a Single that runs when it is subscribed to.
 */
package com.evdarix.dependencyinjection.repository.remoteV4

import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.networking.v4.configuration.IApiV4Configuration
import com.evdarix.networking.v4.model.dto.member.AuthenticateMemberResponseV4
import com.evdarix.networking.v4.model.dto.rights.RightsV4Response
import com.evdarix.networking.v4.model.dto.title.TitleV4Response
import io.reactivex.Single

/**
 * The V4 API calls for members and rights.
 */
interface IRemoteV4Repository {
    /**
     * The password is nullable, so a login can be sent without one.
     */
    fun authenticateMember(apiConfiguration: IApiV4Configuration, login: String, password: String?, kcContext: KCContext): Single<AuthenticateMemberResponseV4>
    /**
     * Compiled rights come back as title responses, unlike getUserRights, which gives rights
     * responses.
     */
    fun getCompiledRights(apiConfiguration: IApiV4Configuration, kcContext: KCContext): Single<List<TitleV4Response>>
    fun getUserRights(apiConfiguration: IApiV4Configuration, kcContext: KCContext): Single<List<RightsV4Response>>
}
