// Part of the kiosk platform server stand-in (see KioskServer): V4 service "member".
package com.evdarix.kioskserver

import com.google.gson.JsonObject

class MemberV4Service(private val data: KioskData) : V4Service {

    /**
     * "authenticate": {auth, point_of_sale, database, sync: {cache_time, params: {login, password}}}
     * gives the member's {mid, info}; the database must be the kiosk's member database.
     */
    override fun call(method: String, params: JsonObject): Any {
        if (method != "authenticate") throw V4Error.methodNotFound(method)
        data.checkKiosk(params)
        if (params.str("database") != data.kiosk.str("member_database")) throw V4Error(V4Error.UNKNOWN_LOGIN, "unknown member database")
        val member = data.syncedMember(params.obj("sync"))
        return mapOf("mid" to member.str("mid"), "info" to member.get("info"))
    }
}
