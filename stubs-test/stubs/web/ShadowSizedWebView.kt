// Robolectric shadow standing in for the layout part of android.webkit.WebView's engine, which
// Robolectric leaves out (its WebView keeps a 0 x 0 frame whatever the layout gives it): the view
// takes the frame its parent lays it out in, as the engine does. Registered by the tests that page
// through web articles (@Config(shadows = ...)).
package stubs.web

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowSizedWebView : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        val changed = left != view.left || top != view.top || right != view.right || bottom != view.bottom
        view.left = left
        view.top = top
        view.right = right
        view.bottom = bottom
        return changed
    }
}
