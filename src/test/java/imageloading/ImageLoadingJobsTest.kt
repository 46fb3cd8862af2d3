package imageloading

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import app.image.ImageLoader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoadingJobsTest {

    /** J53: a loader from the kit's factory tints its view; the squircle shape clears the corners. */
    @Test
    fun tintsTheViewAndCutsTheSquircle() {
        val loader = ImageViewLoaderFactory.create(RuntimeEnvironment.getApplication())
        loader.load(ColorDrawable(Color.RED), ImageLoader.ImageParams(tintColor = Color.BLUE))
        assertNotNull(loader.view.colorFilter)

        val source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        val app = RuntimeEnvironment.getApplication()
        val out = SquircleTransformation(radius = 4.0).transform(app, BitmapResource(source, BitmapPoolAdapter()), 100, 100).get()

        assertEquals(Color.GREEN, out.getPixel(50, 50))
        assertEquals(0, Color.alpha(out.getPixel(1, 1)))
    }
}
