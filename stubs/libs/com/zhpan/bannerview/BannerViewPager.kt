// Stand-in for the BannerViewPager library (not served here): a ViewPager2 of the adapter's pages with auto play.
package com.zhpan.bannerview

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T, VH : BaseViewHolder<T>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val viewPager = ViewPager2(context)
    /**
     * A text of the form "page/total" takes the place of the library's dot indicator views.
     */
    private val indicator = TextView(context)
    private val data = ArrayList<T>()
    private var bannerAdapter: BaseBannerAdapter<T, VH>? = null
    private var canLoop = false
    private var autoPlay = true
    private val timer = Handler(Looper.getMainLooper())
    private val turnPage = Runnable { showNextPage() }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator.setTextColor(Color.WHITE)
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateIndicator()
                schedule()
            }
        })
    }

    fun setCanLoop(canLoop: Boolean): BannerViewPager<T, VH> = apply { this.canLoop = canLoop }

    fun setAutoPlay(autoPlay: Boolean): BannerViewPager<T, VH> = apply {
        this.autoPlay = autoPlay
        schedule()
    }

    /** The page number shown at the bottom: a View visibility constant. */
    fun setIndicatorVisibility(visibility: Int): BannerViewPager<T, VH> = apply { indicator.visibility = visibility }

    fun setAdapter(adapter: BaseBannerAdapter<T, VH>): BannerViewPager<T, VH> = apply { bannerAdapter = adapter }

    fun create(): BannerViewPager<T, VH> = apply {
        checkNotNull(bannerAdapter) { "setAdapter before create" }
        viewPager.adapter = PageAdapter()
        updateIndicator()
        schedule()
    }

    fun refreshData(list: List<T>): BannerViewPager<T, VH> = apply {
        data.clear()
        data.addAll(list)
        viewPager.adapter?.notifyDataSetChanged()
        if (viewPager.currentItem >= data.size) viewPager.setCurrentItem(0, false)
        updateIndicator()
        schedule()
    }

    fun getData(): List<T> = data

    fun getCurrentItem(): Int = viewPager.currentItem

    private fun updateIndicator() {
        indicator.text = if (data.isEmpty()) "" else "${viewPager.currentItem + 1}/${data.size}"
    }

    private fun schedule() {
        timer.removeCallbacks(turnPage)
        if (autoPlay && isAttachedToWindow && viewPager.adapter != null && data.size > 1) {
            timer.postDelayed(turnPage, INTERVAL_MS)
        }
    }

    private fun showNextPage() {
        val next = viewPager.currentItem + 1
        when {
            next < data.size -> viewPager.currentItem = next
            // Looping jumps back to page 0 without animation, while the library scrolls on to the
            // first page as if it followed the last.
            canLoop && data.isNotEmpty() -> viewPager.setCurrentItem(0, false)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        timer.removeCallbacks(turnPage)
        super.onDetachedFromWindow()
    }

    private inner class PageAdapter : RecyclerView.Adapter<VH>() {
        override fun getItemCount(): Int = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val adapter = bannerAdapter!!
            val itemView = LayoutInflater.from(parent.context).inflate(adapter.getLayoutId(viewType), parent, false)
            // ViewPager2 needs every page to fill it.
            itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            return adapter.createViewHolder(itemView, viewType)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            bannerAdapter!!.onBind(holder, data[position], position, data.size)
        }
    }

    companion object {
        const val INTERVAL_MS = 3000L
    }
}
