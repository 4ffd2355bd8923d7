/*
 * Exposes one article's entry, keyed by mid, from the owning Summary's parsed data under
 * "articles". Each property except uri reads that map again on every access, so values follow the
 * summary's current data. uri is computed once, at construction, from the summary folder and the
 * "href" entry. A missing map or key gives empty pages, -1 page numbers or null fields rather than
 * an error.
 */
package com.evdarix.reader.summary

import android.net.Uri
import java.io.File
import java.io.Serializable
import org.apache.commons.io.FilenameUtils

class Article(private val summary: Summary, val mid: String) : Serializable {

    val articleMap: Map<*, *>
        get() = (summary.data?.get("articles") as Map<*, *>?)?.get(mid) as Map<*, *>? ?: emptyMap<Any?, Any?>()


    val pages: Array<Int>
        get() {

            // An article without a "pages" list, or without an entry, has no pages.
            return (articleMap["pages"] as List<Int>?)?.toTypedArray() ?: emptyArray()
        }

    /**
     * -1 when there are no pages; Summary files such an article under key -1 and never lets it
     * open a rubric.
     */
    val firstPageNumber: Int
        get() = if (pages.isEmpty()) {
            -1
        } else {
            pages[0]
        }


    val lastPageNumber: Int
        get() = if (pages.isEmpty()) {
            -1
        } else {
            pages[pages.size - 1]
        }


    val thumbnail: String?
        get() {
            return articleMap["thumbnail"] as String?
        }


    val thumbnailPath: String?
        get() = thumbnail?.takeIf { it.isNotEmpty() }?.let {

            // Resolves the thumbnail against the summary folder; normalize collapses . and ..
            // segments and returns null if they climb above the root.
            FilenameUtils.normalize(summary.uri.path + "/" + it)
        }


    val abbrev: String?
        get() = articleMap["abbrev"] as String?


    val readingTime: Int?
        get() = articleMap["readingTime"] as Int?


    val rubric: String?
        get() = articleMap["rubric"] as String?


    val summaryLayout: String?
        get() = articleMap["summaryLayout"] as String?


    val title: String?
        get() = articleMap["title"] as String?

    val uri: Uri

    init {

        val path = summary.uri.path
        val s = if (articleMap.containsKey("href")) articleMap["href"] as String else ""
        uri = Uri.parse("file://" + FilenameUtils.normalize(File(path, s).absolutePath))
    }


}
