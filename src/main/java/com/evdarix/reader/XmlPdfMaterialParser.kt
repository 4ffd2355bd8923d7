/*
 * Reads a material description XML through SAX callbacks and fills public fields with the page
 * list, navigation direction, title, issue date and preview flag. startElement and endElement keep
 * a count of currently open elements per name. The other methods work out their place in the tree
 * from those counts rather than from a stack. Pages are built in startElement, and their hd, ld
 * and thumbnail sources are attached to the most recent page. Text fields are filled in
 * characters, so read the fields only after parsing has finished.
 */
package com.evdarix.reader

import android.util.Log

import co.belrovel.onereader.data.product.PageDirection

import java.util.Hashtable
import java.util.LinkedHashMap

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class XmlPdfMaterialParser : DefaultHandler() {

    private val TAG = XmlPdfMaterialParser::class.java.name
    /**
     * Open element count per local name: incremented on start, decremented on end and removed at
     * zero, so a name that is not open is absent rather than zero.
     */
    private val elementCounts = Hashtable<String, Int>()
    /**
     * Stays null unless a navigation element with direction "reverse" is seen.
     */
    var navigationDirection: PageDirection? = null
    /**
     * Last page started; endElement does not clear it, so it keeps pointing at that page until the
     * next page element.
     */
    private var currentPage: Page? = null
    var isPreview: Boolean? = null

/**
 * Pages in reading order; the reader lays them out right to left for right-to-left navigation.
 */
var mPages: ArrayList<Page> = ArrayList<Page>()
    var title: String? = null
    private var keySrc: String? = null

    var issueYear: Int? = null
    var issueMonth: Int? = null
    var issueDay: Int? = null

    /**
     * Boxes file path per page id, in the order the pages were read; pages without a boxes
     * attribute have no entry.
     */
    val boxesPath = LinkedHashMap<Int, String>()

    override fun startElement(namespaceURI: String?, localName: String, qName: String?, atts: Attributes) {
        // Counted before the checks, so the element being opened is included in its own count.
        val counter = if (elementCounts.containsKey(localName)) elementCounts[localName]!! + 1 else 1
        elementCounts.put(localName, counter)

        // Pages and their children are only recognised while exactly one data element is open;
        // nested data elements are ignored.
        if (getElementCount("data") == 1) {
            if (localName == "page") {
                Log.d(TAG, "Material() -> page " + atts.getValue("", "id"))
                currentPage = Page(
                    id = atts.getValue("", "id").toInt(),
                    width = atts.getValue("", "width").toInt(),
                    height = atts.getValue("", "height").toInt(),
                )
                // Unlike the other lookups, this one reads the attribute by qualified name.
                val boxesXmlPath = atts.getValue("boxes")
                if (boxesXmlPath != null) {
                    boxesPath[currentPage!!.id] = boxesXmlPath
                }
                mPages.add(currentPage!!)
                return
            } else if (currentPage != null && getElementCount("page") == 1) {
                when (localName) {
                    "hdpage" -> {
                        Log.d(TAG, "Material() -> page " + currentPage!!.id + " -> hdpage " + atts.getValue("", "src"))
                        val hdSrc = atts.getValue("", "src")
                        // Example: src "hd/p3.pdf#2" gives src "hd/p3.pdf" and pageIndex 2;
                        // encrypted is true only for "1" or "true" and false when absent.
                        currentPage!!.hdPage = HdPage(
                            src = hdSrc.stripFragment(),
                            pageIndex = hdSrc.parseFragmentIndex(),
                            encrypted = atts.getValue("", "encrypted")?.let { it == "1" || it == "true" } ?: false
                        )
                    }
                    "ldpage" -> {
                        Log.d(TAG, "Material() -> page " + currentPage!!.id + " -> ldpage " + atts.getValue("", "src"))
                        currentPage!!.ldPageSrc = atts.getValue("", "src")
                    }
                    "thumbnail" -> {
                        Log.d(TAG, "Material() -> page " + currentPage!!.id + " -> thumbnail " + atts.getValue("", "src"))
                        currentPage!!.thumbnailSrc = atts.getValue("", "src")
                    }
                }
            }
        } else if ((getElementCount("document") == 1) && (localName == "navigation")) {
            atts.getValue("", "direction")?.let {
                if (it == "reverse") {
                    navigationDirection = PageDirection.RIGHT_TO_LEFT
                }
            }
        }
    }

    private fun String?.stripFragment(): String {
        // drops the "#index" fragment from the page source
        if (this == null) {
            // A missing src attribute surfaces as an exception thrown out of the handler, which
            // stops the parse.
            throw NullPointerException("hd Src Page not valid")
        }
        return if (contains("#")) {
            substring(0, indexOf("#"))
        } else {
            this
        }
    }

    private fun String?.parseFragmentIndex(): Int {
        // page index after "#", 1 when missing or not a number
        var fragment: Int? = 1
        if (this != null) {
            try {
                // Examples: "p.pdf#3" gives 3; "p.pdf" has no "#", so the chain yields null and
                // the result falls back to 1; "p.pdf#x" or "p.pdf#" throw here and also give 1.
                fragment = indexOf("#").takeIf { it >= 0 }
                    ?.let { substring(it + 1, length) }
                    ?.toInt()
            } catch (ex: NumberFormatException) {
                // keeps the default index
            }
        }
        return fragment ?: 1
    }

    private fun getElementCount(name: String): Int {
        return if (elementCounts.containsKey(name)) elementCounts[name]!! else 0
    }

    override fun endElement(namespaceURI: String?, localName: String, qName: String?) {
        // Ending an element that was never counted is ignored; at zero the key is removed so
        // getElementCount reports 0.
        if (elementCounts.containsKey(localName)) {
            val counter = elementCounts[localName]!!
            if (counter > 1) {
                elementCounts[localName] = counter - 1
            }
            else {
                elementCounts.remove(localName)
            }
        }
    }



    override fun characters(ch: CharArray, start: Int, length: Int) {
        if ((getElementCount("document") == 1)) {
            // The text is cut from the whole buffer using start and length, since the parser may
            // pass a larger array.
            val value = String(ch).substring(start, start + length)
            if (getElementCount("title") == 1) {
                Log.d(TAG, "Material() -> title = $value")
                // Text callbacks inside title are joined, as the parser may split the text.
                title = (title ?: "") + value
            }else if (getElementCount("issueyear") == 1) {
                Log.d(TAG, "Material() -> issueyear = $value")
                issueYear = value.toInt()
            }else if (getElementCount("issuemonth") == 1) {
                Log.d(TAG, "Material() -> issuemonth = $value")
                // Non-numeric month or day text becomes 0 instead of failing.
                issueMonth = try{
                    value.toInt()
                }catch (e: NumberFormatException){
                    0
                }
            }else if (getElementCount("issueday") == 1) {
                Log.d(TAG, "Material() -> issueday = $value")
                issueDay = try{
                    value.toInt()
                }catch (e: NumberFormatException){
                    0
                }
            } else if (getElementCount("key src") == 1) {
                Log.d(TAG, "Material() -> key src = $value")
                keySrc = value
            }
            else if (getElementCount("ispreview") == 1) {
                // Only the exact text "1" counts as preview.
                isPreview = value.toInt() == 1
            }
        }
    }
}
