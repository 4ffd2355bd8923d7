/*
 * Opens the sample issue in the reader under Robolectric with native graphics, waits for the first
 * page strip to receive its pages, and taps it so the flat plan's bottom sheet goes from hidden to
 * collapsed. It then draws the whole window into a bitmap, saves it as a PNG and prints every
 * visible text. Each wait runs through waitUntil, which idles the main looper until the condition
 * holds.
 */
package co.belrovel.onereader.feature

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belrovel.onereader.R
import co.belrovel.onereader.feature.reader.view.PagesView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's example, run on its own: mvn -q -o test -Dtest=ReaderExample. It opens the sample
 * issue in the reader, writes its first screen to target/reader-first-screen.png and prints the
 * texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderExample {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun showFirstScreen() {
        val activity = SampleIssue(tmp.root).open().get()
        val pages = activity.findViewById<RecyclerView>(R.id.pages_recycler_view)
        // The holder for position 0 only exists once the RecyclerView has laid out its first item;
        // without this wait the next line's !! would fail.
        waitUntil { pages.findViewHolderForAdapterPosition(0) != null }
        val strip = pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<PagesView>(R.id.page_image)
        waitUntil { strip.pageModels?.isNotEmpty() == true }
        // a tap on the page brings the toolbar and the flat plan
        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.flat_plan))
        // Waiting for the hidden state first means the tap below is what moves the sheet to
        // collapsed, not a state it already had.
        waitUntil { sheet.state == BottomSheetBehavior.STATE_HIDDEN }
        // tapImage centres the scaled drawable in the view, so 0.1 and 0.05 land near the top-left
        // of the page image itself, past any letterbox margin.
        tapImage(strip, 0.1f, 0.05f)
        waitUntil { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        // One more simulated second lets pending layout and animation callbacks run before the
        // window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val screen = activity.window.decorView
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(shot))
        // The relative path resolves against the working directory; PNG is lossless, so the
        // quality of 100 has no effect.
        File("target/reader-first-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("target/reader-first-screen.png: ${shot.width}x${shot.height}")
        texts(screen).forEach(::println)
    }

    /**
     * Walks the tree depth-first in child order, and an invisible or gone view hides its whole
     * subtree. Blank TextViews are skipped, Buttons count as TextViews, and other leaf views yield
     * nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
