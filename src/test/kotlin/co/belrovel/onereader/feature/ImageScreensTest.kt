/*
 * Robolectric tests of the two full-screen image activities, fed from the sample issue. The
 * slideshow test loads page 2's boxes straight from the data source, takes its one slideshow box
 * and builds the activity's intent from it. The zoom test passes a file path in its intent. Each
 * test waits for the image to decode, then compares one pixel with the colour expected from the
 * image file.
 */
package co.belrovel.onereader.feature

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belrovel.onereader.R
import co.belrovel.onereader.data.product.SlideShowBox
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.feature.image.SlideShowActivity
import co.belrovel.onereader.feature.image.ZoomableImageFullScreenActivity
import co.belrovel.onereader.feature.zoom.view.ZoomView
import com.evdarix.reader.XmlPdfReaderDataSource
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageScreensTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun slideshowShowsItsImagesAndCaptions() {
        val issue = SampleIssue(tmp.root)
        val source = XmlPdfReaderDataSource(ReaderSettings()).apply { init(RuntimeEnvironment.getApplication(), issue.release.path) }
        var box: SlideShowBox? = null
        // box is read right after this call, so the success callback must have run before getBoxes
        // returns. The error callback rethrows, failing the test on a load error, and single
        // requires exactly one slideshow box on the page.
        source.getBoxes(2, { boxes, _ -> box = boxes.filterIsInstance<SlideShowBox>().single() }, { throw it })
        val intent = SlideShowActivity.createIntent(RuntimeEnvironment.getApplication(), box!!.imageList, box!!.title, box!!.description)
        val activity = Robolectric.buildActivity(SlideShowActivity::class.java, intent).setup().get()

        assertEquals("Harbour at dawn", activity.findViewById<TextView>(R.id.title).text.toString())
        // The caption shown is that of the first image.
        assertEquals("The pier", activity.findViewById<TextView>(R.id.caption_text).text.toString())
        val images = activity.findViewById<RecyclerView>(R.id.images_recycler)
        assertEquals(2, images.adapter!!.itemCount)
        val first = images.findViewHolderForAdapterPosition(0)!!.itemView as ImageView
        waitUntil { first.drawable is BitmapDrawable }
        assertEquals(0xFF2E7D32.toInt(), (first.drawable as BitmapDrawable).bitmap.getPixel(5, 5))
    }

    @Test
    fun zoomableImageShowsTheImageOfItsUrl() {
        val issue = SampleIssue(tmp.root)
        // The extra holds a file path inside the unpacked release, not a network address.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), ZoomableImageFullScreenActivity::class.java)
            .putExtra(ZoomableImageFullScreenActivity.oneReaderImageUrl, "${issue.release.path}/product/slides/two.png")
        val activity = Robolectric.buildActivity(ZoomableImageFullScreenActivity::class.java, intent).setup().get()
        val image = activity.findViewById<ZoomView>(R.id.imageView)
        waitUntil { image.drawable is BitmapDrawable }
        assertEquals(0xFFEF6C00.toInt(), (image.drawable as BitmapDrawable).bitmap.getPixel(5, 5))
    }
}
