/*
 * Shows service icons in a RecyclerView and forwards taps on any item to the
 * OnServiceClickListener given at construction. Data arrives through setData, which swaps the
 * whole list and redraws every row.
 */
package app.ui.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.load.loadUrl
import cn.briletia.gumpert.blacklord.model.beans.MineService
import cn.briletia.gumpert.duoduo.R

class MineServiceAdapter(private val listener: OnServiceClickListener) : RecyclerView.Adapter<MineServiceAdapter.MineServiceViewHolder>() {

    var services: List<MineService> = emptyList()

    override fun onBindViewHolder(holder: MineServiceViewHolder, position: Int) {
        val service = services[position]
        holder.icon.loadUrl(service.icon)
        // A new listener is set on each bind and captures this position's service, so a recycled
        // row reports the item it currently shows.
        holder.itemView.setOnClickListener {
            listener.onServiceClick(service)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineServiceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_mine_service, parent, false)
        return MineServiceViewHolder(view)
    }

    /**
     * The caller's list is held as given. notifyDataSetChanged makes every visible row rebind, and
     * an empty list leaves getItemCount at zero.
     */
    fun setData(service: List<MineService>) {
        services = service
        notifyDataSetChanged()
    }

    override fun getItemCount() = services.size

    inner class MineServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.iv_service)
    }


    interface OnServiceClickListener {
        fun onServiceClick(service: MineService)
    }
}
