package com.evdarix.reader.boxes.xmlwise

import org.w3c.dom.Element

/**
 * An XML element read into memory: its name, its own text and its child elements in order.
 */
class XmlElement(element: Element) : ArrayList<XmlElement>() {

    val name: String = element.tagName

    /**
     * The text directly inside the element, children's text left out.
     */
    val value: String

    init {
        val text = StringBuilder()
        val nodes = element.childNodes
        for (i in 0 until nodes.length) {
            when (val node = nodes.item(i)) {
                is Element -> add(XmlElement(node))
                is org.w3c.dom.CharacterData -> if (node !is org.w3c.dom.Comment) text.append(node.data)
            }
        }
        value = text.toString()
    }
}
