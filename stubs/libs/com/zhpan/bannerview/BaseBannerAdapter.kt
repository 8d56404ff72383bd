// Stand-in for the BannerViewPager library (not served here): makes and binds the pages of a BannerViewPager.
package com.zhpan.bannerview

import android.view.View

abstract class BaseBannerAdapter<T, VH : BaseViewHolder<T>> {
    abstract fun createViewHolder(itemView: View, viewType: Int): VH

    abstract fun onBind(holder: VH, data: T, position: Int, pageSize: Int)

    abstract fun getLayoutId(viewType: Int): Int
}
