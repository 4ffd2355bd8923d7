/*
 * Ties each reader error kind to a fixed diagnostic text held in private file-level constants, so
 * code outside this file reads the text only through the enum's message property.
 */
package co.belrovel.onereader.data.error

private const val NO_PRODUCT_FOUND_MESSAGE = "no product found in manifest file"
private const val NO_MANIFEST_FOUND_MESSAGE = "no manifest file found in archive "
private const val LD_SRC_PAGE_IS_NULL_MESSAGE = "ld src page is null "
private const val THUMBNAIL_IS_NULL_MESSAGE = "thumbnail src is null "
private const val PAGE_NUMBER_NOT_FOUND_MESSAGE = "page number not found"
private const val ISSUE_YEAR_IS_NULL_MESSAGE = "issue year is null"
private const val ISSUE_MONTH_IS_NULL_MESSAGE = "issue month is null"
private const val ISSUE_DAY_IS_NULL_MESSAGE = "issue day is null"
private const val PDF_IS_NULL_MESSAGE = "pdf page is null for selected number"
private const val TITLE_IS_NULL_MESSAGE = "pdf title is null"

/**
 * Each entry takes exactly one of the constants above as its message, so adding an entry means
 * adding a matching constant or passing a string inline.
 */
enum class ReaderErrorType(val message: String) {
    NO_PRODUCT_FOUND(NO_PRODUCT_FOUND_MESSAGE),
    NO_MANIFEST_FOUND(NO_MANIFEST_FOUND_MESSAGE),
    LD_SRC_PAGE_IS_NULL(LD_SRC_PAGE_IS_NULL_MESSAGE),
    THUMBNAIL_IS_NULL(THUMBNAIL_IS_NULL_MESSAGE),
    PAGE_NUMBER_NOT_FOUND(PAGE_NUMBER_NOT_FOUND_MESSAGE),
    ISSUE_YEAR_IS_NULL(ISSUE_YEAR_IS_NULL_MESSAGE),
    ISSUE_MONTH_IS_NULL(ISSUE_MONTH_IS_NULL_MESSAGE),
    ISSUE_DAY_IS_NULL(ISSUE_DAY_IS_NULL_MESSAGE),
    PDF_IS_NULL(PDF_IS_NULL_MESSAGE),
    TITLE_IS_NULL(TITLE_IS_NULL_MESSAGE)

}
