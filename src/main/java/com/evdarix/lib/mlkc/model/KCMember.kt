/*
 * Stores members in Realm and finds the connected one as the first member with both isMainMember
 * and isAuthenticated set. The password goes through a Cryptography built on an Android Context
 * for each call, and the info map round-trips through JSON text in rawInfo.
 */
package com.evdarix.lib.mlkc.model

import android.content.Context
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.general.Cryptography
import com.evdarix.lib.mlkc.utilities.general.KCJSON
import com.google.gson.Gson
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.util.UUID

/**
 * A member known on this device; the main authenticated one is the connected member. The password is kept
 * encrypted (Cryptography), the member's info as JSON.
 */
open class KCMember : RealmObject() {

    @PrimaryKey
    @Required
    var objectId: String = UUID.randomUUID().toString()
    var mid: String? = null
    var login: String = ""
    var isAuthenticated: Boolean = false
    var isMainMember: Boolean = false
    var rawPassword: String? = null
    var rawInfo: String? = null

    fun encryptPassword(context: Context, password: String) {
        rawPassword = Cryptography(context).encryptData(password)
    }

    /**
     * Returns null when no password was ever encrypted, without building a Cryptography.
     */
    fun decryptPassword(context: Context): String? = rawPassword?.let { Cryptography(context).decryptData(it) }

    companion object {

        @JvmStatic
        fun getMainAuthenticatedMember(): KCMember? =
            Utils.getRealmInstance().where(KCMember::class.java)
                .equalTo("isMainMember", true)
                .equalTo("isAuthenticated", true)
                .findFirst()

        /**
         * Gson reads into an untyped map, so JSON numbers come back as Double: a number 3 in the
         * stored JSON reads back as 3.0.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getInfo(member: KCMember): Map<String, Any>? =
            member.rawInfo?.let { Gson().fromJson(it, Map::class.java) as Map<String, Any>? }

        /**
         * A null map clears rawInfo, and getInfo then returns null.
         */
        @JvmStatic
        fun setInfo(member: KCMember, info: Map<String, Any>?) {
            member.rawInfo = info?.let { KCJSON.toJSON(it) }
        }
    }
}
