package com.evdarix.reader.boxes.xmlwise

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import java.util.TimeZone

/**
 * Reads an XML property list: dict becomes a Map, array an ArrayList, integer an Int (a Long when
 * it does not fit), real a Double, true and false Booleans, date a Date, data a ByteArray and
 * string a String.
 */
object Plist {

    @JvmStatic
    @Throws(XmlParseException::class, IOException::class)
    fun load(filename: String): Map<String, Any?> {
        val root = Xmlwise.loadXml(filename)
        if (root.name != "plist" || root.size != 1) {
            throw XmlParseException("Expected one value inside <plist> in $filename")
        }
        @Suppress("UNCHECKED_CAST")
        return parse(root[0]) as? Map<String, Any?> ?: throw XmlParseException("Expected a dict at the root of $filename")
    }

    @Throws(XmlParseException::class)
    private fun parse(element: XmlElement): Any? = when (element.name) {
        "dict" -> {
            if (element.size % 2 != 0) throw XmlParseException("A dict needs a value for each key")
            val map = LinkedHashMap<String, Any?>()
            for (i in element.indices step 2) {
                if (element[i].name != "key") throw XmlParseException("Expected <key>, found <${element[i].name}>")
                map[element[i].value] = parse(element[i + 1])
            }
            map
        }
        "array" -> element.mapTo(ArrayList()) { parse(it) }
        "string", "key" -> element.value
        "integer" -> element.value.trim().toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
        "real" -> element.value.trim().toDouble()
        "true" -> true
        "false" -> false
        "date" -> SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(element.value.trim())
        "data" -> Base64.getMimeDecoder().decode(element.value.trim())
        else -> throw XmlParseException("Unknown plist element <${element.name}>")
    }
}
