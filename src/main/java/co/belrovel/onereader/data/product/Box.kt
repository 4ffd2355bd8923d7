package co.belrovel.onereader.data.product

import java.io.Serializable

/**
 * A tappable area of a page, in fractions of the page size; the subclasses add what each kind of
 * box carries, and BoxesParser sets the type once it has read it. A screen that shows a box keeps
 * it in its arguments, so a box is serializable.
 */
abstract class Box(
    open val x: Float,
    open val y: Float,
    open val width: Float,
    open val height: Float,
    open var type: BoxType,
) : Serializable
