/*
 * Reads a font attribute from a TypedArray on API 26 and above. The non-null assertion throws if
 * the attribute resolves to no font.
 */
package typeface

import android.content.res.TypedArray
import android.graphics.Typeface
import android.os.Build
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi
import androidx.annotation.StyleableRes

@RequiresApi(Build.VERSION_CODES.O)
internal object TypefaceLoader {
	@JvmStatic
	@DoNotInline
	fun loadFont(typedArray: TypedArray, @StyleableRes id: Int): Typeface {
		return typedArray.getFont(id)!!
	}
}
