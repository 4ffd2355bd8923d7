/*
 * Converts a box's origin and size into a RectF of its edges.
 */
package app.animation

import android.graphics.RectF
import co.belrovel.onereader.data.product.Box

internal fun Box.toRectF() = RectF(x, y, x + width, y + height)
