/*
 * Kinds of page region that a Box subclass can be tagged with.
 */
package co.belrovel.onereader.data.product

enum class BoxType {
    COLUMN,
    ARTICLE,
    INTERNAL_LINK,
    VIDEO,
    AUDIO,
    MAIL_LINK,
    LINK,
    HTML,
    SLIDESHOW,
    OTHER,
}
