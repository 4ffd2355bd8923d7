/*
 * While a bottom sheet is expanded, decides on each move whether a RecyclerView's parent may
 * intercept the touch. The sheet can take the gesture only when the finger moves down and the list
 * is already at its top; otherwise the list keeps scrolling. lastY carries the previous event's y
 * between calls, and onTouch always returns false, so the view still handles every event itself.
 */
package sheet

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SheetTouchListener(val sheet: BottomSheetBehavior<*>) :
    View.OnTouchListener {

    var lastY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // When the sheet is not expanded nothing is changed, and lastY is not updated.
        if (sheet.state != BottomSheetBehavior.STATE_EXPANDED)
            return false

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {}

            MotionEvent.ACTION_MOVE -> {
                if (v is RecyclerView) {
                    // A smaller y than lastY means the finger moved up (e.g. 500 then 480), so the
                    // list scrolls and the parent is kept out.
                    if (lastY > event!!.y) {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // The finger moved down: at offset 0 the list cannot scroll further up, so
                        // the parent may take over and drag the sheet.
                        if (v.computeVerticalScrollOffset() == 0) {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                        } else {
                            v.parent.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // Releasing the finger hands interception back to the parent; this returns before
                // lastY is recorded.
                v?.parent?.requestDisallowInterceptTouchEvent(false)
                return false
            }

            else -> return false
        }
        // Recorded after DOWN and MOVE, so the next MOVE compares against this position.
        lastY = event!!.y

        return false
    }
}
