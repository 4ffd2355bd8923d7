/*
 * Checked exception for XML parsing failures, built from a cause, a message or both, with a fixed
 * serialization id.
 */
package com.evdarix.reader.boxes.xmlwise

class XmlParseException : Exception {

    constructor(cause: Throwable?) : super(cause)

    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    companion object {
        private const val serialVersionUID = -3246260520113823143L
    }
}
