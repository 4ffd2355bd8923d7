/*
 * Page region holding an audio Uri, typed AUDIO by default, with geometry and type forwarded to
 * Box.
 */
package co.belrovel.onereader.data.product

import android.net.Uri

data class AudioBox(
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override var type: BoxType = BoxType.AUDIO,
    val audioUri: Uri
) : Box(x, y, width, height, type)
