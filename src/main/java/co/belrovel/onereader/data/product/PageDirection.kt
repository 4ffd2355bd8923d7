package co.belrovel.onereader.data.product

/**
 * Enum representing the direction of a page.
 *
 * @property LEFT_TO_RIGHT The page is displayed from left to right.
 * @property RIGHT_TO_LEFT The page is displayed from right to left.
 */
enum class PageDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT,
}
