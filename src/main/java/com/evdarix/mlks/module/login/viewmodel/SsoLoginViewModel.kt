/*
 * Builds the single sign-on login URL and processes the redirect URI the login form returns.
 * onLoginResult runs a fixed chain: it checks the URI, extracts and saves token credentials, then
 * clears and reloads the authenticated member. If any of these fail, stored credentials are
 * deleted and the member cleared before the original error is re-emitted. The rights refresh runs
 * last and its errors are swallowed. The companion helpers receive the view model explicitly, and
 * each step is deferred so repository work begins at subscription rather than when the chain is
 * built.
 */
package com.evdarix.mlks.module.login.viewmodel

import android.net.Uri
import com.evdarix.lib.mlkc.dependencies.repository.member.IMemberRepository
import com.evdarix.lib.mlkc.dependencies.repository.rights.IRightsRepository
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.module.login.contract.SsoLoginContract
import com.evdarix.networking.v5.model.dao.auth.TokenCredentials
import com.evdarix.networking.v5.repository.ICredentialsRepository
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import java.util.concurrent.CancellationException

class SsoLoginViewModel(
        val credentialsRepository: ICredentialsRepository,
        val memberRepository: IMemberRepository,
        val rightsRepository: IRightsRepository
) : SsoLoginContract.ViewModel {

    override fun getLoginFormUrl(externalParameters: String?): Single<String> {
        // The state is generated before the URL request and handed to getLoginUrl, so each call to
        // this method produces a new state.
        val state = credentialsRepository.generateState()
        return credentialsRepository.getLoginUrl(state)
                .map { appendExternalParameters(externalParameters, it) }
    }

    companion object {
        val TAG = SsoLoginViewModel::class.java.simpleName
        val URI_CANCEL_STRING = "exampleapp://cancel"

        private fun toResultSingle(uri: Uri?): Single<Uri> {
            return when {
                // The URI is matched by its full string form and mapped to CancellationException,
                // a different error type from the null case; a null URI fails this test and falls
                // through to the next branch.
                uri?.toString() == URI_CANCEL_STRING -> Single.error(CancellationException())
                uri == null -> Single.error(Error("Login failed: no uri"))
                else -> Single.just(uri)
            }
        }

        private fun saveCredentialsFromUri(model: SsoLoginViewModel, result: Uri): Completable {
            return model.credentialsRepository
                    .getCredentialsFromUri(result)
                    .flatMapCompletable { saveCredentials(model, it) }
        }

        private fun saveCredentials(model: SsoLoginViewModel, it: TokenCredentials): CompletableSource {
            return model.credentialsRepository.saveCredentialsForMember(it)
        }

        private fun refreshMemberStep(model: SsoLoginViewModel): Completable {
            Log.d(TAG, "process: member step")
            // The member is cleared first, then invalidated, then refreshed; andThen makes each
            // call wait for the previous one to complete.
            return model.memberRepository.setAuthenticatedMember(null)
                    .andThen(model.memberRepository.invalidate())
                    .andThen(model.memberRepository.refreshMember())
        }

        private fun rollbackOnError(model: SsoLoginViewModel, error: Throwable): Completable {
            Log.d(TAG, "process: rollback because error occured")
            return model.credentialsRepository.deleteCredentialsForMember()
                    .andThen(model.memberRepository.setAuthenticatedMember(null))
                    .andThen(Completable.error(error))
        }

        private fun refreshRightsStep(model: SsoLoginViewModel): Completable {
            Log.d(TAG, "process: rights step")
            return model.rightsRepository.invalidate()
                    .andThen(model.rightsRepository.refreshRights())
                    .onErrorComplete() // failures of the rights refresh are ignored
        }

        private fun appendExternalParameters(externalParameters: String?, loginUrl: String): String {
            return externalParameters
                    ?.let { "$loginUrl&$it" }
                    ?: loginUrl
        }
    }

    /**
     * The rollback covers cancellation, a missing URI, credential saving and the member refresh;
     * because rollback ends by re-emitting the error, the rights step that follows it runs only
     * when those earlier steps succeed.
     */
    override fun onLoginResult(resultUri: Uri?): Completable {
        return Single.defer { toResultSingle(resultUri) }
                .flatMapCompletable { saveCredentialsFromUri(this, it) }
                .andThen(Completable.defer { refreshMemberStep(this) })
                .onErrorResumeNext { rollbackOnError(this, it) }
                .andThen(Completable.defer { refreshRightsStep(this) })
    }

}
