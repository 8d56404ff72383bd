// Stand-in for the Umeng analytics SDK (not served here): records the collection mode and the pages open now.
package com.umeng.analytics

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL }

    var pageMode = PageMode.AUTO
        private set

    private val pages = ArrayList<String>()

    /** The pages started and not yet ended, oldest first. */
    val openPages: List<String>
        get() = synchronized(pages) { pages.toList() }

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }

    @JvmStatic
    fun onPageStart(pageName: String) {
        // Only records the name here, while Umeng's SDK measures and reports page visits.
        synchronized(pages) { pages.add(pageName) }
    }

    @JvmStatic
    fun onPageEnd(pageName: String) {
        synchronized(pages) { pages.lastIndexOf(pageName).takeIf { it >= 0 }?.let { pages.removeAt(it) } }
    }
}
