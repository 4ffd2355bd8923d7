/*
 * Turns a login result into stored credentials, a refreshed member and refreshed rights.
 * handleResult parses credentials from the result URI, saves them, and then clears and reloads the
 * authenticated member. Any failure up to that point deletes the credentials, clears the member
 * and rethrows. Rights are refreshed last and their errors are swallowed, so a rights failure does
 * not fail the login. loginMemberV5 passes the location of a 302 response into handleResult.
 */
package com.evdarix.mlks.module.login.usecase

import android.net.Uri
import com.evdarix.lib.mlkc.dependencies.repository.member.IMemberRepository
import com.evdarix.lib.mlkc.dependencies.repository.rights.IRightsRepository
import com.evdarix.networking.v5.repository.ICredentialsRepository
import io.reactivex.Completable
import retrofit2.HttpException

class LoginUseCase(  private val credentialsRepository: ICredentialsRepository,
                     private val memberRepository: IMemberRepository,
                     private val rightsRepository: IRightsRepository) {


    fun handleResult(result: Uri): Completable =
            credentialsRepository
                    .getCredentialsFromUri(result)
                    .flatMapCompletable { credentialsRepository.saveCredentialsForMember(it) }
                    .andThen(Completable.defer {
                        // Deferred so these Completables are built only after the credentials have
                        // been saved. The member is unset before it is invalidated and refreshed.
                        memberRepository
                            .setAuthenticatedMember(null)
                            .andThen(memberRepository.invalidate())
                            .andThen(memberRepository.refreshMember())
                    })
                    .onErrorResumeNext { throwable: Throwable ->
                        credentialsRepository
                                .deleteCredentialsForMember()
                                .andThen(memberRepository.setAuthenticatedMember(null))
                                .andThen(Completable.error(throwable))
                    }
                    .andThen(Completable.defer {
                        // Runs only if the member chain succeeded, because the error branch above
                        // always ends in Completable.error. onErrorComplete keeps a rights failure
                        // from failing the login.
                        rightsRepository
                                .invalidate()
                                .andThen(rightsRepository.refreshRights())
                                .onErrorComplete()
                    })

    fun loginMemberV5(login: String, password: String): Completable =
            credentialsRepository
                    .loginMemberV5(login, password, state = credentialsRepository.generateState())
                    .onErrorResumeNext { throwable: Throwable ->
                        // A 302 redirect carries the result in its location header
                        if (throwable is HttpException && throwable.code() == 302) {
                            // A 302 with no response or no location header rethrows the original
                            // HttpException. Other errors, including other HTTP codes, pass
                            // through unchanged.
                            throwable.response()
                                    ?.headers()
                                    ?.get("location")
                                    ?.let { Uri.parse(it) }
                                    ?.let { handleResult(it) }
                                    ?: Completable.error(throwable)
                        } else Completable.error(throwable)
                    }

}
