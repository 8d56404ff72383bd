package app.ui.nav.event

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.base.BaseApplication
import app.image.load.loadUrl
import app.obvitro.AdImageHelper
import app.ui.animation.AnimationEndListener
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import cn.briletia.gumpert.advertisment.widget.CoordinateImageView
import cn.briletia.gumpert.blacklord.R
import com.zhpan.bannerview.BannerViewPager

class EventDialog(private val obviTroAds: ArrayList<ObviTroAd>) : DialogFragment(), View.OnClickListener {

    private var dismissListener: DialogInterface.OnDismissListener? = null
    private lateinit var bannerViewPager: BannerViewPager<ObviTroAd, BannerViewHolder>


    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    override fun onClick(v: View) {
        if (v.id == cn.briletia.gumpert.umeng.R.id.close) {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A translucent theme without a title, so only the layout's content shows over the dimmed
        // window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(cn.briletia.gumpert.duoduo.R.layout.dialog_event, container)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The outside listener runs after the fragment's own dismiss handling.
        dismissListener?.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener(this)
        val animation = AnimationUtils.loadAnimation(BaseApplication.CONTEXT, cn.briletia.gumpert.duoduo.R.anim.slide_in_from_top)
        requireView().findViewById<FrameLayout>(R.id.content_container).startAnimation(animation)

        initBanner()
    }

    private fun initBanner() {

        (requireView().findViewById<BannerViewPager<ObviTroAd, BannerViewHolder>>(R.id.banner_view_pager)).apply {
            bannerViewPager = this
            setCanLoop(true)
            setAutoPlay(false)
            setIndicatorVisibility(View.INVISIBLE)
            setAdapter(BannerAdapter())
            create()

            bannerViewPager.refreshData(obviTroAds)
        }
    }

    /**
     * Closing waits for the slide-out animation to end. The follow-up call is posted to the
     * container so it runs after the animation callback returns, not inside it.
     */
    override fun dismiss() {
        val animation = AnimationUtils.loadAnimation(BaseApplication.CONTEXT, cn.briletia.gumpert.duoduo.R.anim.slide_out_to_top)
        animation.setAnimationListener(object : AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation) {
                requireView().findViewById<FrameLayout>(R.id.content_container).post {
                    dismissAllowingStateLoss()
                }
            }
        })
        requireView().findViewById<FrameLayout>(R.id.content_container).startAnimation(animation)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The dim flag with dimAmount 0.8 darkens what is behind the dialog. On a 0 to 1
            // scale, 0.8 is close to full black. The attributes are assigned back so the window
            // applies the change.
            window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window!!.attributes.also { lp ->
                lp.dimAmount = 0.8f // 灰度值
                window!!.attributes = lp
            }
            // A tap outside does not close the dialog, so the slide-out animation is not skipped
            // that way.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class BannerAdapter : com.zhpan.bannerview.BaseBannerAdapter<ObviTroAd, BannerViewHolder>() {
        override fun createViewHolder(itemView: View, viewType: Int): BannerViewHolder {
            return BannerViewHolder(itemView)
        }

        override fun onBind(holder: BannerViewHolder, data: ObviTroAd, position: Int, pageSize: Int) {
            holder.bindData(data, position, pageSize)
        }

        /**
         * Every page uses one layout whatever its viewType.
         */
        override fun getLayoutId(viewType: Int): Int {
            return cn.briletia.gumpert.duoduo.R.layout.item_view_event_dialog
        }
    }

    inner class BannerViewHolder(itemView: View) : com.zhpan.bannerview.BaseViewHolder<ObviTroAd>(itemView) {
        override fun bindData(obviTroAd: ObviTroAd, position: Int, pageSize: Int) {
            val bannerImage = itemView.findViewById<CoordinateImageView>(cn.briletia.gumpert.duoduo.R.id.banner_image)
            val adTip = itemView.findViewById<ImageView>(cn.briletia.gumpert.duoduo.R.id.iv_ad_tip)
            AdImageHelper.bindAd(bannerImage, obviTroAd)
            val imageUrl = obviTroAd.getImageUrl()
            // The ad badge shows only when is_show_icon() returns 1; any other value hides it.
            if (obviTroAd.is_show_icon == 1) {
                adTip.visibility = View.VISIBLE
            } else {
                adTip.visibility = View.GONE
            }
            bannerImage.loadUrl(imageUrl)
            bannerImage.setOnClickListener {
                // The tap's down and up points are stored on the ad before the click is reported,
                // so they belong to this tap.
                val downPoint = bannerImage.downPoint
                val upPoint = bannerImage.upPoint
                obviTroAd.setPoint(downPoint, upPoint)
                AdImageHelper.reportClick(bannerImage)
            }

        }
    }
}
