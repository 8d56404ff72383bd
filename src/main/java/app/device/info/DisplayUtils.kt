/*
 * Reads screen metrics from the WindowManager's default display and derives density, pixel sizes
 * and dp sizes from them; it also measures views. Density and dpi are cached in the two public
 * fields once a positive value is seen, but the size methods fetch fresh metrics on every call.
 * When metrics cannot be read, each of these methods returns a fixed fallback instead of failing.
 */
package app.device.info

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

object DisplayUtils {
    /**
     * -1 means not yet read; getDensity and getDensityDpi fill these fields from real metrics and
     * reuse them once they are positive.
     */
    var density = -1.0f
    var densityDpi = -1

    fun getDensity(context: Context): Float {
        if (density > 0.0f) {
            return density
        }
        val displayMetrics: DisplayMetrics? = getDisplayMetrics(context)
        if (displayMetrics != null) {
            density = displayMetrics.density
        }
        // If metrics were unavailable, the field stays -1 and 1.5 is returned without being
        // cached, so the next call tries the metrics again.
        return if (density < 0.0f) 1.5f else density
    }

    fun getDensityDpi(context: Context): Int {
        if (densityDpi > 0) {
            return densityDpi
        }
        val displayMetrics: DisplayMetrics? = getDisplayMetrics(context)
        if (displayMetrics != null) {
            densityDpi = displayMetrics.densityDpi
        }
        // Falls back to DENSITY_DEFAULT (160) under the same rule, again without caching it.
        return if (densityDpi < 0) DisplayMetrics.DENSITY_DEFAULT else densityDpi
    }

    /**
     * Builds a new DisplayMetrics on each call; any exception, such as the service not being a
     * WindowManager, yields null, which callers treat as the fallback case.
     */
    fun getDisplayMetrics(context: Context): DisplayMetrics? {
        return try {
            val displayMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getMetrics(displayMetrics)
            displayMetrics
        } catch (e: Exception) {
            null
        }
    }

    fun dp2px(context: Context, dp: Float): Int {
        // Truncates toward zero: at density 2.75, 10 dp gives 27.5, which returns 27 px.
        return (getDensity(context) * dp).toInt()
    }

    fun getScreenSize(context: Context): Point {
        val displayMetrics: DisplayMetrics? = getDisplayMetrics(context)
        return if (displayMetrics != null) Point(
            displayMetrics.widthPixels,
            displayMetrics.heightPixels
        ) else Point(480, 800)
    }

    fun getScreenSizeDp(context: Context): Point {
        val displayMetrics: DisplayMetrics? = getDisplayMetrics(context)
        return if (displayMetrics == null) Point(320, 534) else {
            var density: Float = displayMetrics.density
            // A zero density is replaced by 1 so the division cannot give infinity; at density
            // 3.0, a 1080x1920 screen gives 360x640 dp.
            if (density == 0.0f) {
                density = 1.0f
            }
            Point(
                (displayMetrics.widthPixels / density).toInt(),
                (displayMetrics.heightPixels / density).toInt()
            )
        }
    }

    fun getScreenHeight(context: Context): Int {
        val displayMetrics: DisplayMetrics? = getDisplayMetrics(context)
        return if (displayMetrics != null) displayMetrics.heightPixels else 801
    }

    fun getScreenPixelCount(context: Context): Int {
        val displayMetrics: DisplayMetrics? = getDisplayMetrics(context)
        return if (displayMetrics != null) displayMetrics.widthPixels * displayMetrics.heightPixels else 384000
    }

    fun getScreenWidth(context: Context): Int {
        val displayMetrics: DisplayMetrics? = getDisplayMetrics(context)
        return if (displayMetrics != null) displayMetrics.widthPixels else 481
    }

    /**
     * Looks the size up by name among the platform's own dimen resources; nothing here catches a
     * failed lookup, so that failure reaches the caller.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        return resources.getDimensionPixelSize(
            resources.getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
            )
        )
    }

    fun measureHeight(view: View): Int {
        // An UNSPECIFIED spec of size 0 lets the view report its preferred size without limits;
        // measure also updates the view's stored measured dimensions.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        return view.measuredHeight
    }

    fun measureWidth(view: View): Int {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        return view.measuredWidth
    }
}
