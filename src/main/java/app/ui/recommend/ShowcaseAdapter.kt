/*
 * Renders recommended goods as cards showing an image, a title with the supplier logo, optional
 * coupon and kickback labels, the current price and an optional struck-through old price. The
 * adapter owns its goods list: setData replaces its contents and redraws everything. Each holder's
 * bind fills one card and routes taps to the OnShowcaseClickListener passed in. View ids come from
 * the blacklord module's R class, not from this module's.
 */
package app.ui.recommend

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.load.loadUrl
import cn.briletia.gumpert.blacklord.model.beans.RecommendGood
import cn.briletia.gumpert.blacklord.widget.RichText
import cn.briletia.gumpert.blacklord.widget.SquareImageView
import cn.briletia.gumpert.duoduo.R

class ShowcaseAdapter(val listener: OnShowcaseClickListener) : RecyclerView.Adapter<ShowcaseAdapter.ShowcaseViewHolder>() {

    /**
     * setData changes this list in place, so the reference itself never changes.
     */
    val goods = ArrayList<RecommendGood>()

    override fun onBindViewHolder(holder: ShowcaseViewHolder, position: Int) {
        holder.bind(goods[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowcaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_mine_showcase, parent, false)
        return ShowcaseViewHolder(view)
    }

    /**
     * Elements are copied into goods after it is cleared, so later changes to the caller's list do
     * not reach the adapter. An empty argument leaves zero items.
     */
    fun setData(newData: ArrayList<RecommendGood>) {
        goods.clear()
        goods += newData
        notifyDataSetChanged()
    }

    override fun getItemCount() = goods.size


    inner class ShowcaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<SquareImageView>(cn.briletia.gumpert.blacklord.R.id.iv_image)
        val titleView = itemView.findViewById<RichText>(cn.briletia.gumpert.blacklord.R.id.rtv_title)
        val couponView = itemView.findViewById<TextView>(cn.briletia.gumpert.blacklord.R.id.tv_coupon)
        val kickBackView = itemView.findViewById<TextView>(cn.briletia.gumpert.blacklord.R.id.tv_kick_back)
        val newPriceView = itemView.findViewById<TextView>(cn.briletia.gumpert.blacklord.R.id.tv_new_price)
        val oldPriceView = itemView.findViewById<TextView>(cn.briletia.gumpert.blacklord.R.id.tv_old_price)

        fun bind(good: RecommendGood) {
            imageView.loadUrl(good.pic_url)
            // The title is built with the supplier logo passed as a one-item list alongside the
            // title text.
            titleView.setRichText(RichText.build("", listOf(good.supplier_logo), good.title))

            // Empty text hides the label entirely instead of showing a blank view. The same rule
            // applies to the kickback and old-price labels.
            if (good.ticket_text.isNotEmpty()) {
                couponView.text = good.ticket_text
                couponView.visibility = View.VISIBLE
            } else {
                couponView.visibility = View.GONE
            }

            if (good.rc_text.isNotEmpty()) {
                kickBackView.text = good.rc_text
                kickBackView.visibility = View.VISIBLE
            } else {
                kickBackView.visibility = View.GONE
            }

            newPriceView.text = good.price_str

            if (good.del_price_str.isNotEmpty()) {
                // OR-ing in STRIKE_THRU_TEXT_FLAG keeps whatever flags the paint already has while
                // drawing a line through the old price.
                oldPriceView.paint.flags = oldPriceView.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                oldPriceView.text = good.del_price_str
                oldPriceView.visibility = View.VISIBLE
            } else {
                oldPriceView.visibility = View.GONE
            }

            // The listener is set again on every bind, so a click passes the good this card
            // currently shows.
            itemView.setOnClickListener { listener.onShowcaseClick(good) }
        }
    }

    interface OnShowcaseClickListener {
        fun onShowcaseClick(good: RecommendGood)
    }
}
