/*
 * Extension helpers for Android views: switching visibility between VISIBLE, INVISIBLE and GONE,
 * running a callback once after layout, counting rapid clicks, drawing a view into a bitmap and
 * posting delayed actions. The click counter keeps its state in two top-level variables, so every
 * view using onClickN shares one count and one last-click time.
 */
package app.view.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.annotation.Px
import androidx.annotation.RequiresApi

/**
 * Desc: View扩展方法
 */


// region 显示与隐藏

fun View.isInvisible(): Boolean = this.visibility == View.INVISIBLE

fun View.isVisible(): Boolean = this.visibility == View.VISIBLE

/**
 * Hiding here means GONE; use changeVisible with hideAsGone = false to get INVISIBLE instead.
 */
fun View.setVisible(show: Boolean) {
    if (show) visible() else gone()
}

fun View.changeVisible(show: Boolean, hideAsGone: Boolean = true) {
    if (show) visible() else if (hideAsGone) gone() else invisible()
}

fun View.reverseVisibility(hideAsGone: Boolean = true) {
    // Only VISIBLE counts as shown, so an INVISIBLE or GONE view becomes VISIBLE.
    if (isVisible()) if (hideAsGone) gone() else invisible() else visible()
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.setGone(hide: Boolean) {
    if (hide) gone() else visible()
}

fun View.isGone(): Boolean = this.visibility == View.GONE

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.setInvisible(hide: Boolean) {
    if (hide) invisible() else visible()
}
// endregion

// region 视图的初始化

fun View.setPaddingAll(@Px padding: Int) {
    setPadding(padding, padding, padding, padding)
}

fun View.afterMeasured(callback: View.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onGlobalLayout() {
            // The listener stays registered through layouts that leave width or height at zero,
            // and it removes itself before calling back, so the callback runs at most once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                callback()
            }
        }
    })
}
// endregion

// region 计算尺寸

inline fun View.doOnGlobalLayout(crossinline callback: () -> Unit) {
    val observer = this.viewTreeObserver
    observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onGlobalLayout() {
            // Unlike afterMeasured, this removes itself on the first global layout whatever the
            // size, using the observer captured at registration.
            observer.removeOnGlobalLayoutListener(this)
            callback()
        }
    })
}
// endregion

// region 点击事件

var clickCount: Int = 0

/**
 * Shared with clickCount by all onClickN views; 0 means no click sequence is in progress.
 */
var lastClickTime: Long = 0

inline fun View.onClickN(n: Int = 1, interval: Long = 1000, crossinline action: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // Example with n = 3 and interval = 1000: clicks at 0, 400 and 800 ms raise the count
            // to 1, 2 and 3, and the third runs action and resets both values; a gap over 1000 ms
            // restarts the count at 1 without running action.
            if (lastClickTime == 0L || currentTimeMillis - lastClickTime <= interval) {
                clickCount += 1
            } else {
                clickCount = 1
                lastClickTime = currentTimeMillis
                return
            }
            lastClickTime = currentTimeMillis
            if (clickCount == n) {
                clickCount = 0
                lastClickTime = 0
                action.invoke()
            }
        }
    })
}
// endregion

// region 绘制真实尺寸

fun createBitmapRetry(width: Int, height: Int, config: Bitmap.Config, retry: Int): Bitmap? {
    // On OutOfMemoryError it requests a GC and recurses with retry - 1, returning null once no
    // retries are left; toBitmap passes 1, allowing two attempts.
    return try {
        Bitmap.createBitmap(width, height, config)
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
        if (retry > 0) {
            System.gc()
            createBitmapRetry(width, height, config, retry - 1)
        } else null
    }
}

@Deprecated("use View.drawToBitmap()")
fun View.toBitmap(scale: Float = 1f, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap? {
    if (this is ImageView) {
        val d = this.drawable
        // This returns the drawable's own bitmap, ignoring scale and config.
        if (d is BitmapDrawable) return d.bitmap
    }
    this.clearFocus()
    // Example: a 200x100 view at scale 0.5 gives a 100x50 bitmap.
    val bitmap = createBitmapRetry((width * scale).toInt(), (height * scale).toInt(), config, 1)
    bitmap?.let { b ->
        val canvas = Canvas().apply {
            setBitmap(b)
            save()
            // White fills the background, and scaling lets the view draw in its own coordinates
            // into the smaller bitmap; setBitmap(null) later detaches the bitmap from the canvas.
            drawColor(Color.WHITE)
            scale(scale, scale)
            draw(this)
            restore()
            setBitmap(null)
        }
    }
    return bitmap
}
// endregion

//region 延迟执行

fun View.postDelayedAction(delay: Long, action: () -> Unit): Runnable {
    // Keep the returned Runnable to cancel the action with removeCallbacks.
    val runnable = Runnable { action() }
    postDelayed(runnable, delay)
    return runnable
}

//endregion
