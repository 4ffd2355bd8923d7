/*
 * Deletes the most recent issue and its release records from Realm inside a Completable. The work
 * runs only when the Completable is subscribed, and the Realm instance it opens there is closed
 * before completion.
 */
package com.evdarix.mlks.module.home.interactors

import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.core.utilities.model.KSIssue
import com.evdarix.mlks.module.abstracts.BaseContract

import io.reactivex.Completable

class HomeDebugInteractor(val kcContext: KCContext) : BaseContract.Interactor
{
    fun deleteLastIssueDebug() : Completable
    {
        return Completable.create { emitter ->
            run {
                val mRealm = Utils.getRealmInstance()
                val mLastIssue = KSIssue.getLastIssue(kcContext)

                if (mLastIssue != null) {
                    mRealm.beginTransaction()

                    // Release rows are matched on the nested parentIssue.objectId and deleted in
                    // the same transaction as the issue. When there is no last issue, nothing is
                    // deleted and the Completable still completes.
                    mRealm.where(KCIssueRelease::class.java)
                        .equalTo("parentIssue.objectId", mLastIssue.objectId).findAll()
                        .deleteAllFromRealm()
                    mLastIssue.deleteFromRealm()

                    mRealm.commitTransaction()
                }
                mRealm.close()

                emitter.onComplete()
            }
        }
    }
}
