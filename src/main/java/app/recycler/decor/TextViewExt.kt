/*
 * Runs f when the text is non-empty, otherwise runs t.
 */
package app.recycler.decor

import android.widget.TextView

fun TextView.notEmpty(f:TextView.()->Unit,t:TextView.()->Unit){
    if (text.toString().isNotEmpty()) f()
    else t()
}
