// Part of the kiosk platform server stand-in (see KioskServer): the data folder's JSON files and
// the rules computed from them: who may log in, which rights a member or a device holds, which
// issues a right grants.
package com.evdarix.kioskserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class KioskData(val folder: File) {

    /** Credentials and settings of the kiosk: basic_auth, business, databases, client id and secret. */
    val kiosk: JsonObject = read("kiosk.json").asJsonObject
    /** mid, login, password, login_method (a LoginMethod type), info. */
    val members: List<JsonObject> = list("members.json")
    /** A right with a "member" is that member's; one without is every device's. */
    val rights: List<JsonObject> = list("rights.json")
    val titles: List<JsonObject> = list("titles.json")
    /** Each names its "title". */
    val versions: List<JsonObject> = list("versions.json")
    /** Each names its "version"; "date" is yyyy-MM-dd. */
    val issues: List<JsonObject> = list("issues.json")
    /** The Krux publisher: its "publisher" UUID, "site" name and config "params". */
    val krux: JsonObject = read("krux.json").asJsonObject
    /** The slides ({action, images: {screen: {foreground, background}}}) of each carousel, by name. */
    val carousels: JsonObject = read("carousels.json").asJsonObject
    /** The news feeds: id, title and their articles (the KCFeedArticle fields). */
    val feeds: List<JsonObject> = list("feeds.json")

    enum class Refusal { UNKNOWN_LOGIN, WRONG_PASSWORD, OTHER_API }

    class LoginRefused(val refusal: Refusal) : Exception(refusal.name)

    private fun read(name: String) = JsonParser.parseString(File(folder, name).readText())

    fun list(name: String): List<JsonObject> = read(name).asJsonArray.map { it.asJsonObject }

    fun member(mid: String?): JsonObject? = members.firstOrNull { it.str("mid") == mid }

    fun title(mid: String?): JsonObject? = titles.firstOrNull { it.str("mid") == mid }

    fun version(mid: String?): JsonObject? = versions.firstOrNull { it.str("mid") == mid }

    /**
     * The member with this login and password, who must log in through this API version ("V4" or
     * "V5", the end of its login method). A subscriber number is its own credential: no password.
     */
    fun authenticate(login: String?, password: String?, apiVersion: String): JsonObject {
        val member = members.firstOrNull { it.str("login") == login } ?: throw LoginRefused(Refusal.UNKNOWN_LOGIN)
        if (member.str("login_method") != "subscriberNumberV4" && member.str("password") != password) throw LoginRefused(Refusal.WRONG_PASSWORD)
        if (member.str("login_method")?.endsWith(apiVersion) != true) throw LoginRefused(Refusal.OTHER_API)
        return member
    }

    /** The rights of the member with this mid, or every device's when it is null. */
    fun rightsOf(memberMid: String?): List<JsonObject> = rights.filter { it.str("member") == memberMid }

    /** Each field the right sets must hold for the issue. */
    fun grants(right: JsonObject, issue: JsonObject): Boolean {
        val version = version(issue.str("version"))
        val date = issue.str("date")
        val number = issue.str("number")?.toLongOrNull()
        fun equal(field: String, value: Any?) = right.get(field) == null || right.str(field) == value?.toString()
        fun within(start: String, end: String, value: String?) =
            (right.str(start) == null || value != null && value >= right.str(start)!!) &&
                (right.str(end) == null || value != null && value <= right.str(end)!!)
        fun numberWithin(start: String, end: String) =
            (right.long(start) == null || number != null && number >= right.long(start)!!) &&
                (right.long(end) == null || number != null && number <= right.long(end)!!)
        return equal("issue_mid", issue.str("mid")) && equal("version_mid", version?.str("mid")) &&
            equal("title_mid", version?.str("title")) && equal("issue_date", date) && equal("issue_number", number) &&
            within("issue_date_start", "issue_date_end", date) && numberWithin("issue_number_start", "issue_number_end")
    }

    fun issuesGranted(rights: List<JsonObject>): List<JsonObject> = issues.filter { issue -> rights.any { grants(it, issue) } }

    /**
     * The issue as the V4 API gives it: year, month and day from its date, its version, and only
     * the releases in the accepted formats (all when null).
     */
    fun issueV4(issue: JsonObject, acceptedFormats: Set<String>?): JsonObject = issue.deepCopy().apply {
        str("date")?.split('-')?.map { it.toInt() }?.let { (year, month, day) ->
            addProperty("year", year); addProperty("month", month); addProperty("day", day)
        }
        version(issue.str("version"))?.let { version ->
            add("version", JsonObject().apply {
                addProperty("mid", version.str("mid")); addProperty("name", version.str("name"))
                add("is_main", version.get("is_main"))
            })
        }
        getAsJsonArray("releases")?.let { releases ->
            releases.removeAll { acceptedFormats != null && it.asJsonObject.str("format") !in acceptedFormats }
        }
    }
}
