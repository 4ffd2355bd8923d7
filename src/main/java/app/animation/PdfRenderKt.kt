package app.animation

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer

/**
 * Renders this page into [bitmap], by default for display.
 */
fun PdfRenderer.Page.renderPage(
    bitmap: Bitmap,
    destClip: Rect? = null,
    transform: Matrix? = null,
    renderMode: Int = PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
) {
    // Null clip and transform render the whole page scaled to fill the bitmap.
    render(bitmap, destClip, transform, renderMode)
}
