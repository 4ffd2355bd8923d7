// Part of the kiosk platform server stand-in (see KioskServer): V4 service "right".
package com.evdarix.kioskserver

import com.google.gson.JsonObject

class RightV4Service(private val data: KioskData) : V4Service {

    /**
     * "retrieve": {auth, point_of_sale, device_id, members: [{mid, sync}], raw | accept_formats}.
     * The device's rights and those of each member (logged in by its sync params): raw, as the
     * rights themselves; else compiled, as every title and version of the kiosk, each version with the issues
     * they grant (none where they grant none: the app takes back the rights of a version's issues not listed).
     */
    override fun call(method: String, params: JsonObject): Any {
        if (method != "retrieve") throw V4Error.methodNotFound(method)
        data.checkKiosk(params)
        val members = params.getAsJsonArray("members")?.map { data.syncedMember(it.asJsonObject.obj("sync")) }.orEmpty()
        val rights = data.rightsOf(null) + members.flatMap { data.rightsOf(it.str("mid")) }
        return if (params.get("raw")?.asBoolean == true) rights.map { raw(it) } else compiled(rights, params)
    }

    private fun raw(right: JsonObject): JsonObject = right.deepCopy().apply {
        remove("member")?.let { add("account_mid", it) }
    }

    private fun compiled(rights: List<JsonObject>, params: JsonObject): List<JsonObject> {
        val acceptedFormats = params.getAsJsonArray("accept_formats")?.map { it.asString }?.toSet()
        val issuesByVersion = data.issuesGranted(rights).groupBy { it.str("version") }
        val versionsByTitle = data.versions.groupBy { it.str("title") }
        return data.titles.map { title ->
            title.deepCopy().apply {
                add("versions", gson.toJsonTree(versionsByTitle.getValue(title.str("mid")).map { version ->
                    version.deepCopy().apply {
                        remove("title")
                        add("issues", gson.toJsonTree(issuesByVersion[version.str("mid")].orEmpty().map { issue ->
                            data.issueV4(issue, acceptedFormats).apply { addProperty("has_right", true) }
                        }))
                    }
                }))
            }
        }
    }
}
