package co.belrovel.onereader.data.product

/**
 * A tappable area of a page, in fractions of the page size; the subclasses add what each kind of
 * box carries, and BoxesParser sets the type once it has read it.
 */
abstract class Box(
    open val x: Float,
    open val y: Float,
    open val width: Float,
    open val height: Float,
    open var type: BoxType,
)
