/*
 * Exposes the internal buffer without copying; only the first size() bytes hold written data.
 */
package buffer

import java.io.ByteArrayOutputStream

class ExposedByteStream(size: Int) : ByteArrayOutputStream(size) {
    fun getBuffer(): ByteArray {
        return buf
    }
}
