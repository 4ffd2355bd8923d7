/*
 * Loads a product's summary plist and indexes its table-of-contents articles for lookup by page,
 * by mid and by rubric. The constructor reads sections, then toc, then items, wraps each item
 * whose collection is "articles" in an Article, and files it under its first page. buildRubrics
 * then groups consecutive articles into rubrics and, only when page material is given, maps each
 * page to a rubric index. Parse and I/O failures are logged and leave every collection empty, so
 * callers see a summary without articles.
 */
package com.evdarix.reader.summary

import android.net.Uri
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import co.belrovel.onereader.data.product.Box
import com.evdarix.foundation.Product
import com.evdarix.reader.Page
import com.evdarix.reader.XmlPdfMaterialParser
import com.evdarix.reader.boxes.xmlwise.Plist
import com.evdarix.reader.boxes.xmlwise.XmlParseException
import java.io.File
import java.io.IOException
import kotlin.math.max

class Summary(private val mProduct: Product, private val material: XmlPdfMaterialParser?) {


    val articles: MutableList<Article> = ArrayList()
    /**
     * Keyed by first page number, each list in plist order; all articles without pages share key
     * -1.
     */
    private val articlesByPage: SparseArray<MutableList<Article>> = SparseArray()
    private val articleIndexByPage: SparseIntArray = SparseIntArray()
    private val pageIndexByArticle: SparseIntArray = SparseIntArray()
    val articlesByRubricIndex: MutableList<MutableList<Article>> = ArrayList()
    /**
     * Parallel to articlesByRubricIndex: entry i is the first page of rubric i.
     */
    private val rubricStartPages = ArrayList<Int>()
    private val rubricIndexByPage: SparseIntArray = SparseIntArray()
    /**
     * Keeps its empty list unless material is non-null, because buildRubrics assigns it only in
     * that case.
     */
    private var rubrics: List<String> = ArrayList()
    /**
     * Raw plist root; Article getters read it on every access, so it is set before any Article is
     * built below.
     */
    var data: Map<String, Any?>? = null

    init {

        try {
            data = Plist.load(mProduct.uri.path + "/summary/summary.plist")
            data?.let { p ->
                val summarySection = (p["sections"] as Map<*, *>?)?.let {
                    (it["toc"] as Map<*, *>?)
                }
                (summarySection?.let { it["items"] as ArrayList<*>? })?.let {

                    for (item in it) {

                        if (item is Map<*, *> && item["collection"] == "articles") {
                            val articleId =
                                if (item.containsKey("name") && item["name"] is String) item["name"] as String else ""

                            val article = Article(this, articleId)

                            articles.add(article)
                            val index = articles.size - 1

                            // Creates the page's list on first use so the add at the end of the
                            // loop always finds one.
                            if (articlesByPage.indexOfKey(article.firstPageNumber) < 0) {

                                articlesByPage.put(article.firstPageNumber, ArrayList())
                            }

                            // Keeps the index of the first article starting on that page; later
                            // articles on the same page do not replace it.
                            if (articleIndexByPage.indexOfKey(article.firstPageNumber) < 0) {
                                articleIndexByPage.put(article.firstPageNumber, index)
                            }

                            // Stores a zero-based page index, first page minus one; an article
                            // without pages gets -2.
                            pageIndexByArticle.put(index, article.firstPageNumber - 1)

                            articlesByPage[article.firstPageNumber].add(article)
                        }
                    }
                }
                // Runs only when the plist loaded, after every article is indexed, since grouping
                // walks the full list.
                buildRubrics()
            }
        } catch (e: XmlParseException) {
            e.message?.let { Log.e(TAG, it) }
        } catch (e: IOException) {
            e.message?.let { Log.e(TAG, it) }
        }

    }

    private fun buildRubrics() {
        val rubrics: MutableList<String> = ArrayList()
        var lastStartPage = -1
        var r = -1
        for (article in articles) {
            val originalRubric = article.rubric
            // Trims characters at or below space from both ends: start moves past leading ones,
            // then end moves back from the right. Example: "  Sport " gives start 2, end 6, so
            // "Sport". An all-blank rubric leaves start past end and becomes empty, not "-".
            val rubric: String = if (originalRubric != null && originalRubric.isNotEmpty()) {
                // suppression des caractères <= ' ' en début et en fin de rubrique
                var start = 0
                var end = originalRubric.length - 1
                var right = false
                var left: Boolean
                while (start <= end) {
                    left = originalRubric[if (right) end else start] <= ' '
                    if (!right) {
                        if (!left) {
                            right = true
                        } else {
                            start++
                        }
                    } else {
                        if (!left) {
                            break
                        }
                        end--
                    }
                }
                originalRubric.subSequence(start, end + 1).toString()
            } else {
                "-"
            }
            val articleFirstPage = article.firstPageNumber

            // nouvelle rubrique si le nom change et que l'on n'est pas sur la même page
            if (rubrics.size == 0 || (rubrics[rubrics.size - 1] != rubric) && lastStartPage != articleFirstPage) {
                // Articles without pages never open a rubric; lastStartPage changes only when one
                // opens.
                if (articleFirstPage != -1) {
                    rubrics.add(rubric)
                    articlesByRubricIndex.add(ArrayList())
                    rubricStartPages.add(articleFirstPage)
                    lastStartPage = articleFirstPage
                }
            }
            // Articles met before any rubric exists are left out of every group.
            if (articlesByRubricIndex.isNotEmpty()) {
                articlesByRubricIndex[articlesByRubricIndex.size - 1].add(article)
            }
        }
        if (material != null) {
            val pagesCount = material.mPages.size
            val rubricsCount = rubricStartPages.size
            // La première rubrique n'est pas forcément sur la première page du document
            // (avant la première page de sommaire, il peut y avoir encore une ou plusieurs pages de couverture)
            for (i in 1 until pagesCount) {
                // Si l'on a une rubrique de plus
                // on vérifie si elle correspond à la page courante
                if (r < rubricsCount - 1) {
                    if (rubricStartPages[r + 1] == i) {
                        r++
                    }
                }
                rubricIndexByPage.put(i, max(0, r))
            }
            this.rubrics = rubrics
        }
    }

    fun getArticle(box: Box): Article? {
        if ("article" == box.type.name) {


        }
        return null


    }


    /**
     * Linear scan by Article identity; -1 when the article belongs to no group.
     */
    fun getRubricIndexForArticle(article: Article): Int {
        for ((i, r) in articlesByRubricIndex.withIndex()) {
            if (r.contains(article)) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns the first match in plist order, so a duplicate mid hides the later articles.
     */
    fun getArticle(mid: String): Article? {

        for (article in articles) {

            if (article.mid == mid) {

                return article
            }
        }
        return null
    }

    fun getArticles(pageNumber: Int): List<Article> {

        // Articles are found only by their first page, not by later pages they span.
        return articlesByPage[pageNumber] ?: emptyList()
    }


    fun getArticles(page: Page): List<Article> {

        // Uses the page id as the page number key.
        return getArticles(page.id)


    }


    /**
     * Recomputed on each access; Article resolves href and thumbnail paths against it.
     */
    val uri: Uri
        get() = Uri.parse(mProduct.uri.path + "/summary")

    fun hasArticles(): Boolean {

        return articles.size > 0
    }

    companion object {

        val TAG: String = Summary::class.java.simpleName

        /**
         * Checks only that summary.plist exists, not that it parses.
         */
        fun isProductWithSummary(p: Product): Boolean {
            val file = File(p.uri.path + "/summary/summary.plist")
            Log.i(TAG, file.absolutePath)
            return file.exists()
        }
    }


}
