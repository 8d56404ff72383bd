/*
 * Lists service-area ads in a RecyclerView, one row per ObviTroAd. setData takes an
 * ObviTroAdGroup, uses it directly as the ad list and redraws all rows. onBindViewHolder passes
 * each ad to its holder, which registers the ad with AdImageHelper, loads its image, shows or
 * hides the ad-tip badge and reports clicks. Views are looked up once per holder rather than on
 * every bind.
 */
package app.ui.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.load.loadUrl
import app.obvitro.AdImageHelper
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAdGroup
import cn.briletia.gumpert.blacklord.widget.RoundCoordinateImageView
import cn.briletia.gumpert.duoduo.R

class ServiceAdAdapter : RecyclerView.Adapter<ServiceAdAdapter.ServiceAdViewHolder>() {

    var ads: List<ObviTroAd> = emptyList()

    override fun onBindViewHolder(holder: ServiceAdViewHolder, position: Int) = holder.bind(ads[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceAdViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_mine_service_ad, parent, false)
        return ServiceAdViewHolder(view)
    }

    /**
     * The group is itself a List<ObviTroAd>, so it becomes the backing list with no copy made.
     */
    fun setData(obviTroAdGroup: ObviTroAdGroup) {
        ads = obviTroAdGroup
        notifyDataSetChanged()
    }

    override fun getItemCount() = ads.size

    inner class ServiceAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView = itemView.findViewById<RoundCoordinateImageView>(R.id.iv_service)
        val adTipView = itemView.findViewById<ImageView>(R.id.iv_ad_tip)

        fun bind(obviTroAd: ObviTroAd) {
            AdImageHelper.bindAd(imageView, obviTroAd)

            val url = obviTroAd.getImageUrl()
            // Only an is_show_icon value of 1 makes the tip visible; other values hide it. Setting
            // visibility in both branches clears state left by a previously bound ad.
            if (obviTroAd.is_show_icon == 1) {
                adTipView.visibility = View.VISIBLE
            } else {
                adTipView.visibility = View.GONE
            }

            imageView.loadUrl(url)
            imageView.setOnClickListener {
                // Touch-down and touch-up points from the image view are written to the ad before
                // AdImageHelper reports the click.
                obviTroAd.setPoint(imageView.downPoint, imageView.upPoint)
                AdImageHelper.reportClick(imageView)
            }
        }
    }
}
