/*
 * Loads a test user's photo through a loader from ImageViewLoaderFactory and checks the bitmap the
 * view finally shows. The tint is set on the view as soon as load is called, but the image arrives
 * asynchronously. The test therefore polls the main looper until the drawable becomes a
 * BitmapDrawable.
 */
package imageloading

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import app.image.ImageLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testkit.TestServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoadingJobsTest {

    /** A loader from the kit's factory loads a user's photo from its URL, cut to a squircle and tinted. */
    @Test
    fun loadsThePhotoTintsTheViewAndCutsTheSquircle() {
        val server = TestServer.server
        val id = server.addUser("Iris", "Vale")
        val loader = ImageViewLoaderFactory.create(RuntimeEnvironment.getApplication())
        // The view gets a 100×100 size before load, so the pixels read below at (50, 50) and (1,
        // 1) lie inside it.
        loader.view.layout(0, 0, 100, 100)
        loader.load("https://${server.host}/images/u${id}_100.jpg", ImageLoader.ImageParams(squircleCurvature = 4.0, tintColor = Color.BLUE))
        assertNotNull(loader.view.colorFilter)

        // Waits at most 10 seconds, idling the main looper every 20 ms so posted results are
        // delivered; if the time runs out, the cast below fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (loader.view.drawable !is BitmapDrawable && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val out = (loader.view.drawable as BitmapDrawable).bitmap
        assertTrue(Color.red(out.getPixel(50, 50)) in 0x90..0xA0)
        // The corner pixel must be fully transparent, because the squircle cut leaves it outside
        // the shape.
        assertEquals(0, Color.alpha(out.getPixel(1, 1)))
    }
}
