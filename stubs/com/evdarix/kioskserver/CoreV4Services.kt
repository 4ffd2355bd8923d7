// Part of the kiosk platform server stand-in (see KioskServer): the V4 services the kiosk core
// calls through KCAPIRequestOperation (catalog, category, term, issue, release, purchase, push,
// stats) and the release archives they point at. Every answer is computed from the data folder
// and the request; what the core sends (push tokens, stats, downloads) is recorded.
package com.evdarix.kioskserver

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class CoreV4Services(private val data: KioskData, private val contentFolder: File, private val baseUrl: () -> String) {

    /** push/register params, in the order received. */
    val pushRegistrations = CopyOnWriteArrayList<JsonObject>()
    /** stats/send params, in the order received. */
    val stats = CopyOnWriteArrayList<JsonObject>()
    /** "device_id issue" of each download granted. */
    val downloads = CopyOnWriteArrayList<String>()

    fun install(server: KioskServer) {
        server.v4.services["catalog"] = service("retrieve") { catalog(it) }
        server.v4.services["category"] = service("retrieve") { data.list("categories.json") }
        server.v4.services["term"] = service("retrieve") { data.list("terms.json") }
        server.v4.services["issue"] = service("retrieve") { issues(it) }
        server.v4.services["release"] = service("download") { download(it) }
        server.v4.services["purchase"] = V4Service { method, params ->
            data.checkKiosk(params)
            when (method) {
                "validate" -> mapOf("product_id" to receipt(params.str("receipt")).str("product_id"))
                "restore" -> mapOf("restored" to restore(params.str("receipt")))
                else -> throw V4Error.methodNotFound(method)
            }
        }
        server.v4.services["push"] = service("register") { params -> pushRegistrations.add(params); mapOf("registered" to true) }
        server.v4.services["stats"] = service("send") { params -> stats.add(params); mapOf("received" to (params.getAsJsonArray("stats")?.size() ?: 0)) }
    }

    private fun service(method: String, call: (JsonObject) -> Any) = V4Service { called, params ->
        if (called != method) throw V4Error.methodNotFound(called)
        data.checkKiosk(params)
        call(params)
    }

    private fun formats(params: JsonObject) = params.getAsJsonArray("accept_formats")?.map { it.asString }?.toSet()

    /** A version's last issues, newest first, as many as the limit. */
    private fun lastIssues(versionMid: String?, limit: Int?, params: JsonObject) =
        data.issues.filter { it.str("version") == versionMid }.sortedByDescending { it.str("date") }
            .take(limit ?: Int.MAX_VALUE).map { data.issueV4(it, formats(params)) }

    /** Titles with their versions and each version's last issues_by_version issues. */
    private fun catalog(params: JsonObject) = data.titles.map { title ->
        title.deepCopy().apply {
            add("versions", gson.toJsonTree(data.versions.filter { it.str("title") == title.str("mid") }.map { version ->
                version.deepCopy().apply {
                    remove("title")
                    add("issues", gson.toJsonTree(lastIssues(version.str("mid"), params.get("issues_by_version")?.asInt, params)))
                }
            }))
        }
    }

    /** One issue ({issue}) or a version's last issues ({version, limit}). */
    private fun issues(params: JsonObject): List<JsonObject> {
        params.str("issue")?.let { mid ->
            val issue = data.issues.firstOrNull { it.str("mid") == mid } ?: throw V4Error(UNKNOWN_ISSUE, "unknown issue")
            return listOf(data.issueV4(issue, formats(params)))
        }
        data.version(params.str("version")) ?: throw V4Error(UNKNOWN_VERSION, "unknown version")
        return lastIssues(params.str("version"), params.get("limit")?.asInt, params)
    }

    /**
     * Where to fetch a release ({issue, format, device_id, member}): the issue must be free or
     * granted by the device's or the member's rights, and downloaded fewer times than the kiosk
     * allows by this device.
     */
    private fun download(params: JsonObject): Map<String, Any> {
        val issue = data.issues.firstOrNull { it.str("mid") == params.str("issue") } ?: throw V4Error(UNKNOWN_ISSUE, "unknown issue")
        val format = params.str("format")
        val release = issue.getAsJsonArray("releases").map { it.asJsonObject }.firstOrNull { it.str("format") == format }
            ?: throw V4Error(UNKNOWN_RELEASE, "no release in $format")
        val rights = data.rightsOf(null) + params.str("member")?.let { data.rightsOf(it) }.orEmpty()
        if (issue.get("is_free")?.asBoolean != true && rights.none { data.grants(it, issue) }) throw V4Error(NO_RIGHT, "no right on this issue")
        val key = "${params.str("device_id")} ${issue.str("mid")}"
        if (downloads.count { it == key } >= (data.kiosk.long("max_downloads_per_issue") ?: Long.MAX_VALUE)) {
            throw V4Error(MAX_DOWNLOADS, "max downloads reached for this issue")
        }
        val archive = archive(release) ?: throw V4Error(UNKNOWN_RELEASE, "release not available")
        downloads.add(key)
        return mapOf("url" to "${baseUrl()}/releases/${issue.str("mid")}/$format", "size" to archive.size)
    }

    /** The release's content folder zipped (entries relative to it), null without content. */
    private fun archive(release: JsonObject): ByteArray? {
        val folder = File(contentFolder, release.str("content") ?: return null).takeIf { it.isDirectory } ?: return null
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            folder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(folder).invariantSeparatorsPath))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    /** GET /releases/<issue>/<format>: the archive, or its end from a "Range: bytes=<from>-". */
    fun serveRelease(exchange: HttpExchange) {
        val (issueMid, format) = exchange.requestURI.path.removePrefix(exchange.httpContext.path).split('/').let { it[0] to it.getOrNull(1) }
        val release = data.issues.firstOrNull { it.str("mid") == issueMid }?.getAsJsonArray("releases")
            ?.map { it.asJsonObject }?.firstOrNull { it.str("format") == format }
        val archive = release?.let { archive(it) } ?: return reply(exchange, 404, mapOf("error" to "not_found"))
        val from = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        val part = if (from != null && from in 0 until archive.size) archive.copyOfRange(from, archive.size) else archive
        exchange.responseHeaders.set("Content-Type", "application/zip")
        if (part !== archive) exchange.responseHeaders.set("Content-Range", "bytes $from-${archive.size - 1}/${archive.size}")
        exchange.sendResponseHeaders(if (part !== archive) 206 else 200, part.size.toLong())
        exchange.responseBody.write(part)
    }

    /** The store receipt the kiosk knows as paid ({token, product_id}); any other is refused. */
    private fun receipt(token: String?): JsonObject =
        data.kiosk.getAsJsonArray("store_receipts").map { it.asJsonObject }.firstOrNull { it.str("token") == token }
            ?: throw V4Error(UNKNOWN_RECEIPT, "receipt not paid")

    /** The receipt is Base64 of a JSON list of {kind, token, product_id}; each must be paid. */
    private fun restore(receipt: String?): List<String?> {
        val restores = com.google.gson.JsonParser.parseString(String(Base64.getMimeDecoder().decode(receipt.orEmpty()))).asJsonArray
        return restores.map { receipt(it.asJsonObject.str("token")).str("product_id") }
    }

    companion object {
        const val UNKNOWN_ISSUE = -42301
        const val MAX_DOWNLOADS = -42303
        const val NO_RIGHT = -42304
        const val UNKNOWN_RELEASE = -42305
        const val UNKNOWN_VERSION = -42306
        const val UNKNOWN_RECEIPT = -42401
    }
}
