// Stand-in for the maker's "foundation" SDK, which is not served: it opens a downloaded release
// folder. Written from its callers (XmlPdfReaderDataSource, Summary, BoxesParser,
// LegacyLibraryIssue); the manifest format and the cipher are this stand-in's own.
//
// <release>/manifest.json: {"products": [{"path": "<folder inside the release>", "key": "<hex AES key>"}]}
// An encrypted file is AES/CBC/PKCS5Padding with its 16-byte IV first, under the product's key.
package com.evdarix.foundation

import android.content.Context
import android.net.Uri
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Foundation {
    @JvmStatic
    fun createContext(context: Context): FoundationContext = FoundationContext(context)
}

class FoundationContext(val context: Context)

class Release(val context: FoundationContext, val path: String) {
    val manifest: Manifest = Manifest(File(path), JSONObject(File(path, "manifest.json").readText()))
}

class Manifest(folder: File, json: JSONObject) {
    val products: Array<Product?> = json.getJSONArray("products").let { list ->
        Array(list.length()) { i ->
            val product = list.getJSONObject(i)
            Product(Uri.fromFile(File(folder, product.getString("path"))), product.optString("key"))
        }
    }
}

class Product(val uri: Uri, private val key: String) {
    /**
     * Opens a file of the product that was stored encrypted, given its path inside the product.
     */
    fun openEncryptedInputStream(src: String?): InputStream {
        val input = FileInputStream(File(uri.path, src ?: throw IllegalArgumentException("no file given")))
        val iv = ByteArray(16)
        if (input.readNBytes(iv, 0, 16) != 16) throw IllegalStateException("$src is too short to be encrypted")
        val keyBytes = key.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(iv))
        return CipherInputStream(input, cipher)
    }
}
