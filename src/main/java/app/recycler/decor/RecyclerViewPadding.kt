/*
 * Adds an ItemPaddingDecoration with dp margins; each call adds another decoration, so repeated
 * calls stack their offsets.
 */
package app.recycler.decor

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.itemPadding(padding:Int){
    addItemDecoration(ItemPaddingDecoration(padding,padding,padding,padding))
}

fun RecyclerView.itemPadding(top:Int,bottom:Int,left:Int=0,right:Int=0){
    addItemDecoration(ItemPaddingDecoration(top,bottom,left,right))
}
