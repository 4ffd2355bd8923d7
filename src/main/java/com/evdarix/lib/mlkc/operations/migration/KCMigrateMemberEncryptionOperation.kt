package com.evdarix.lib.mlkc.operations.migration

import com.evdarix.lib.mlkc.R
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.general.Cryptography
import com.evdarix.lib.mlkc.utilities.general.KCObfuscator
import io.realm.RealmResults

class KCMigrateMemberEncryptionOperation(
    context: KCContext
) : KCBaseOperation<KCMigrateMemberEncryptionOperation, KCMigrateMemberEncryptionOperation.Response>(context, KCBaseOperation.Worker.BACKGROUND) {
    companion object {
        val simpleName = KCMigrateMemberEncryptionOperation::class.java.simpleName

        /**
         * Decrypt every stored member password with the legacy obfuscator
         * and store it again encrypted with [Cryptography].
         */
        private fun reencryptMemberPasswords(
            operation: KCMigrateMemberEncryptionOperation
        ) {
            val realm = Utils.getRealmInstance()
            try {
                realm.beginTransaction()

                val members: RealmResults<KCMember> = realm.where(KCMember::class.java)
                    .findAll()

                val cryptography = Cryptography(operation.mKCCtx.androidContext)

                for(member in members) {
                    // Members whose password is null are skipped and stay unchanged.
                    member.rawPassword?.let {
                        val password = KCObfuscator.decrypt(
                            operation.mKCCtx.androidContext.getString(R.string.cipher_key),
                            operation.mKCCtx.androidContext.getString(R.string.cipher_iv),
                            it
                        )

                        try {
                            member.rawPassword = cryptography.encryptData(password)
                        }
                        catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                realm.commitTransaction()
                // Success is triggered only after the commit, and before the Realm is closed by
                // the finally block.
                operation.triggerSuccess(Response())
            } finally {
                realm.close()
            }
        }
    }

    class Response

    override fun execute() {
        mKCCtx.backgroundHandler.post { reencryptMemberPasswords(this) }
    }

    override fun finish() {}
}
