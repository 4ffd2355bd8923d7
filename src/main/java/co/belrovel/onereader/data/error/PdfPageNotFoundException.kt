/*
 * Exception with neither message nor cause, so only its type tells a caller what failed.
 */
package co.belrovel.onereader.data.error

class PdfPageNotFoundException : Exception()
