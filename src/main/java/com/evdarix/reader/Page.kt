package com.evdarix.reader

/**
 * One page of material.xml: its size and the files that show it.
 */
class Page(val id: Int, val width: Int, val height: Int) {
    var hdPage: HdPage? = null
    var ldPageSrc: String? = null
    var thumbnailSrc: String? = null
}

/**
 * The HD page: a PDF file, the 1-based page inside it, and whether the file is encrypted.
 */
class HdPage(val src: String, pageIndex: Int, encrypted: Boolean) {
    val pageNumber: Int = pageIndex
    val isEncrypted: Boolean = encrypted
}
