/*
 * Pairs a Box with its drawn bounds, page number and color.
 */
package app.article.highlight

import android.graphics.RectF
import co.belrovel.onereader.data.product.Box

data class BoxModel(
    val box: Box,
    val bounds: RectF,
    val pageNumber: Int,
    val color: Int
)
