/*
 * An image view that records the touch-down and touch-up positions while keeping the normal touch
 * handling.
 */
package cn.briletia.gumpert.advertisment.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * Keeps where the last touch went down and up, in view coordinates, for the ad click reports.
 */
open class CoordinateImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    val downPoint = Point()
    val upPoint = Point()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Moves and cancels are ignored, so the points keep the last down and the last up.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downPoint.set(event.x.toInt(), event.y.toInt())
            // Coordinates are cut to whole pixels, so x = 12.7 is stored as 12.
            MotionEvent.ACTION_UP -> upPoint.set(event.x.toInt(), event.y.toInt())
        }
        // super still runs, so clicks and long clicks still reach their listeners.
        return super.onTouchEvent(event)
    }
}
