/*
 * Supplies the banner view with one page per ObviTroAd. The banner library creates a
 * BannerViewHolder from the item layout, and onBind hands each ad and its position to bindData.
 * Binding registers the ad with AdImageHelper, loads its image, toggles the ad-tip badge and
 * installs a click handler that reports the click.
 */
package app.ui.recommend

import android.view.View
import android.widget.ImageView
import app.image.load.loadUrl
import app.obvitro.AdImageHelper
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import cn.briletia.gumpert.blacklord.widget.RoundCoordinateImageView
import cn.briletia.gumpert.duoduo.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BannerAdAdapter : BaseBannerAdapter<ObviTroAd, BannerAdAdapter.BannerViewHolder>() {

    override fun createViewHolder(itemView: View, viewType: Int): BannerViewHolder = BannerViewHolder(itemView)

    override fun onBind(holder: BannerViewHolder, data: ObviTroAd, position: Int, extra: Int) = holder.bindData(data, position, extra)

    override fun getLayoutId(viewType: Int): Int = R.layout.item_view_new_main_page_banner

    inner class BannerViewHolder(itemView: View) : BaseViewHolder<ObviTroAd>(itemView) {
        override fun bindData(obviTroAd: ObviTroAd, position: Int, extra: Int) {
            val imageView = itemView.findViewById<RoundCoordinateImageView>(R.id.banner_image)
            val adTipView = itemView.findViewById<ImageView>(R.id.iv_ad_tip)

            AdImageHelper.bindAd(imageView, obviTroAd)

            val url = obviTroAd.getImageUrl()
            // Only the value 1 shows the tip icon; any other value hides it. Both branches set
            // visibility, so a view bound earlier to another ad keeps no stale badge state.
            if (obviTroAd.is_show_icon == 1) {
                adTipView.visibility = View.VISIBLE
            } else {
                adTipView.visibility = View.GONE
            }

            imageView.loadUrl(url)
            imageView.setOnClickListener {
                // Touch points captured by the image view are stored on the ad before the click is
                // reported. The listener is replaced on every bind, so it always refers to the ad
                // bound last.
                obviTroAd.setPoint(imageView.downPoint, imageView.upPoint)
                AdImageHelper.reportClick(imageView)
            }
        }
    }
}
