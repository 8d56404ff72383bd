/*
 * Gives every item the same fixed margins, given in dp and converted to pixels against the item's
 * context on each layout pass.
 */
package app.recycler.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.device.info.DisplayUtils

class ItemPaddingDecoration(val top: Int,val bottom: Int,val left: Int,val right: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The default sets all four offsets to zero, and every side is then overwritten.
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = DisplayUtils.dp2px(view.context, bottom.toFloat())
        outRect.top = DisplayUtils.dp2px(view.context, top.toFloat())
        outRect.left =DisplayUtils.dp2px(view.context, left.toFloat())
        outRect.right = DisplayUtils.dp2px(view.context, right.toFloat())
    }
}
