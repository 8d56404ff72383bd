/*
 * Checks that each ImageView load extension hands Glide its source as the request model. Glide is
 * initialised with a global listener that records the model of every load, whether it succeeds or
 * fails. The test then pumps the main looper until four models have arrived or 5 s have passed,
 * and compares them as a set. tearDown resets the Glide singleton so this custom setup does not
 * leak into other tests.
 */
package app.image.load

import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import cn.briletia.gumpert.common.R
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageLoadTest {
    @After
    fun tearDown() = Glide.tearDown()

    @Test
    fun eachLoaderHandsGlideItsSource() {
        val app = RuntimeEnvironment.getApplication()
        val models = mutableSetOf<Any?>()
        Glide.init(app, GlideBuilder().addGlobalRequestListener(object : RequestListener<Any> {
            // Returning false tells Glide the event is not consumed, so its normal handling
            // continues. Failures are recorded too, because the URL load is expected to fail.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>?, first: Boolean) = models.add(model).let { false }
            override fun onResourceReady(r: Any?, model: Any?, target: Target<Any>?, source: DataSource?, first: Boolean) = models.add(model).let { false }
        }))
        // A fixed 8×8 layout size gives each view a usable target size without a layout pass.
        fun view() = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(8, 8) }
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val file = File(app.cacheDir, "a.gif")
        // a closed local port: the load fails, after Glide got the URL
        val url = "http://127.0.0.1:9/x.png"
        view().loadResource(R.drawable.ic_close); view().loadBitmap(bitmap); view().loadFile(file); view().loadUrl(url)
        val end = System.currentTimeMillis() + 5000
        // Idling the main looper runs Glide's posted main-thread callbacks, and the short sleep
        // lets its background threads progress. The loop stops early once all four models are in.
        while (models.size < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Comparing sets ignores the order in which the loads completed.
        assertEquals(setOf(R.drawable.ic_close, bitmap, file, url), models)
    }
}
