/*
 * Adds a page-change listener that calls the given action with the index of each newly selected
 * page.
 */
package app.view.listener

import androidx.viewpager.widget.ViewPager

/**
 * Desc: ViewPager扩展
 */

fun ViewPager.addPageSelectedListener(action: ((postion: Int) -> Unit)) {
    // Each call adds another listener and none is removed, so two calls run both actions on every
    // selection.
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // Only page selection is forwarded, while scroll and scroll-state events are ignored.
        override fun onPageSelected(position: Int) {
            action(position)
        }
    })
}
