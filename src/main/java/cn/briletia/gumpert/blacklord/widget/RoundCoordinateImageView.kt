/*
 * Clips the inherited image drawing to a rounded rectangle the size of the view.
 */
package cn.briletia.gumpert.blacklord.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import cn.briletia.gumpert.advertisment.widget.CoordinateImageView

/**
 * A CoordinateImageView whose content is clipped to rounded corners.
 */
class RoundCoordinateImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CoordinateImageView(context, attrs) {

    /**
     * The 8 dp radius in pixels; at density 2 it is 16.
     */
    private val radius = CORNER_RADIUS_DP * resources.displayMetrics.density
    private val clipPath = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The corners sit at the view's edges, so the path is rebuilt for every new size.
        clipPath.reset()
        clipPath.addRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        val count = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        // Restoring to the saved count drops the clip, so drawing after onDraw is not clipped.
        canvas.restoreToCount(count)
    }

    companion object {
        private const val CORNER_RADIUS_DP = 8
    }
}
