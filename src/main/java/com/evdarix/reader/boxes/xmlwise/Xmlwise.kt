package com.evdarix.reader.boxes.xmlwise

import java.io.File
import java.io.IOException
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.xml.sax.InputSource

object Xmlwise {

    /**
     * Escapes xml characters like '<', '>', '&', ''', and '"'
     *
     * @param stringToEscape
     * - String to escape
     * @return an escaped String
     */
    @JvmStatic
    fun escapeXML(stringToEscape: String): String {

        val len = stringToEscape.length

        if (len == 0) {
            return ""
        }

        // len is only an initial capacity; every escaped character grows the builder. Example: a<b
        // & "c" becomes a&lt;b &amp; &quot;c&quot;.
        val sb = StringBuilder(len)
        for (i in 0 until len) {

            val current = stringToEscape[i]

            if (current == '<') {
                sb.append("&lt;")
            } else if (current == '>') {
                sb.append("&gt;")
            } else if (current == '&') {
                sb.append("&amp;")
            } else if (current == '\"') {
                sb.append("&quot;")
            } else if (current == '\'') {
                sb.append("&apos;")
            } else {
                sb.append(current)
            }
        }
        return sb.toString()
    }

    /**
     * Create a W3C Document with xml input
     *
     * @param xml
     * - xml string
     * @param validate
     * - true if validating and false for opposite
     * @param loadExternalDTD
     * - true if loading external DTD and false for opposite
     * @return Document
     * @throws XmlParseException
     */
    @JvmOverloads
    @Throws(XmlParseException::class)
    fun createDocument(xml: String, validate: Boolean = false, loadExternalDTD: Boolean = false): Document {
        try {
            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            // Xerces-specific attribute. Implementations that don't recognise it throw
            // IllegalArgumentException, which surfaces as XmlParseException below.
            documentBuilderFactory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    loadExternalDTD)
            // Keeps the parser from fetching external general or parameter entities named inside
            // the document.
            disableExternalEntities(documentBuilderFactory)
            documentBuilderFactory.isValidating = validate
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            val `is` = InputSource(StringReader(xml))
            // Any failure here, IOException included, is wrapped into XmlParseException, unlike
            // loadDocument.
            return documentBuilder.parse(`is`)
        } catch (e: Exception) {
            throw XmlParseException(e)
        }

    }

    /**
     * Load W3C Document from XML file
     *
     * @param file
     * - xml file
     * @param validate
     * - true if validating and false for opposite
     * @return Document
     * @throws java.io.IOException
     * @throws XmlParseException
     */
    @JvmOverloads
    @Throws(IOException::class, XmlParseException::class)
    fun loadDocument(file: File?, validate: Boolean = false): Document {
        try {
            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            documentBuilderFactory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    validate)
            disableExternalEntities(documentBuilderFactory)
            documentBuilderFactory.isValidating = validate
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            return documentBuilder.parse(file)
        } catch (e: IOException) {
            throw e
        } catch (e: Exception) {
            throw XmlParseException(e)
        }

    }

    /**
     * Load xml file and build XmlElement.
     *
     * @param file
     * - File instance.
     * @return XmlElement instance.
     * @throws java.io.IOException
     */
    private fun disableExternalEntities(factory: DocumentBuilderFactory) {
        // Both features must be set before newDocumentBuilder(), or the builder won't carry them.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    }

    @Throws(XmlParseException::class, IOException::class)
    fun loadXml(file: File?): XmlElement {
        val document = loadDocument(file)
        // Only the root element is kept; the Document itself is discarded.
        return XmlElement(document.documentElement)
    }

    /**
     * Load xml file and build XmlElement.
     *
     * @param filename
     * - Filename of xml file.
     * @return XmlElement instance.
     * @throws java.io.IOException
     */
    @Throws(XmlParseException::class, IOException::class)
    fun loadXml(filename: String): XmlElement {
        return loadXml(File(filename))
    }

    /**
     * Load xml text and build XmlElement.
     *
     * @param xml
     * - Text contains xml.
     * @return XmlElement instance.
     */
    @JvmStatic
    @Throws(XmlParseException::class)
    fun createXml(xml: String): XmlElement {
        val document = createDocument(xml)

        return XmlElement(document.documentElement)
    }
}
