package app.recycler.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.gumpert.common.utils.ext.dp2px

/**
 * Values go through dp2px per item view, and every item, first and last included, gets these same
 * four offsets.
 */
class ItemPaddingDecoration(val top: Int,val bottom: Int,val left: Int,val right: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = view.dp2px(bottom)
        outRect.top = view.dp2px(top)
        outRect.left =view.dp2px(left)
        outRect.right = view.dp2px(right)
    }
}
