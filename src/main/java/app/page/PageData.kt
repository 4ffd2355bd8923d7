package app.page

/**
 * A page's PDF in the file cache: the file path and the 0-based page index inside that PDF.
 */
data class PageData(
    val document: String,
    val pageIndex: Int,
)
