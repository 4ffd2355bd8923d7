package app.animation

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decode a [ByteArray] to a [Bitmap]. */
fun ByteArray.decodeBitmap(): Bitmap = BitmapFactory.decodeByteArray(this, 0, size)
