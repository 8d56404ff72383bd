/*
 * The mine tab shows the login state, the service list, banner and service ads, and recommended
 * goods. refresh redraws the login label from AccountSession and reloads all four lists in one
 * coroutine tied to the view lifecycle. It runs at start, on every login event, and on any logout
 * that changes the shown state. Clicks on services and goods go to RedirectUtils with their url.
 */
package cn.briletia.gumpert.blacklord.ui.mine

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountSession
import app.account.LocationRepository
import app.net.api.MerkavaRepository
import app.net.api.MineApi
import app.ui.base.BaseFragment
import app.ui.recommend.BannerAdAdapter
import app.ui.recommend.MineServiceAdapter
import app.ui.recommend.ServiceAdAdapter
import app.ui.recommend.ShowcaseAdapter
import app.view.ext.setGone
import cn.briletia.gumpert.advertisment.ObviTroManager
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.consts.Hosts
import cn.briletia.gumpert.blacklord.consts.obvitro.ObviTroPositions
import cn.briletia.gumpert.blacklord.event.UserLoginEvent
import cn.briletia.gumpert.blacklord.event.UserLogoutEvent
import cn.briletia.gumpert.blacklord.model.beans.MineService
import cn.briletia.gumpert.blacklord.model.beans.RecommendGood
import cn.briletia.gumpert.blacklord.model.repository.MerkavaApiClient
import cn.briletia.gumpert.blacklord.utils.RedirectUtils
import cn.briletia.gumpert.common.model.APIResult
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhpan.bannerview.BannerViewPager
import kotlinx.coroutines.launch

class MineFragment : BaseFragment(), MineServiceAdapter.OnServiceClickListener, ShowcaseAdapter.OnShowcaseClickListener {

    /**
     * The fragment's own client with the shared API interceptors, built when the fragment is
     * created.
     */
    private val mineApi = MerkavaApiClient().createService(MineApi::class.java, Hosts.apiHost)
    private val repository = MerkavaRepository()
    private val serviceAdapter = MineServiceAdapter(this)
    private val serviceAdAdapter = ServiceAdAdapter()
    private val showcaseAdapter = ShowcaseAdapter(this)
    private lateinit var bannerViewPager: BannerViewPager<ObviTroAd, BannerAdAdapter.BannerViewHolder>
    /**
     * Whether the last refresh drew a logged-in user; the logout observer checks it.
     */
    private var showsUser = false

    override fun getPageName() = "我的"

    override fun getLayoutId() = R.layout.fragment_mine

    override fun initView() {
        val root = requireView()
        root.findViewById<RecyclerView>(R.id.rv_services).adapter = serviceAdapter
        root.findViewById<RecyclerView>(R.id.rv_service_ads).adapter = serviceAdAdapter
        root.findViewById<RecyclerView>(R.id.rv_recommends).adapter = showcaseAdapter
        bannerViewPager = root.findViewById(R.id.banner_view_pager)
        bannerViewPager.setAdapter(BannerAdAdapter()).create()
    }

    override fun initData() {
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        LiveEventBus.get(UserLoginEvent::class.java).observe(viewLifecycleOwner) { refresh() }
        // Only a change of the shown state reloads, so a 1004 answer to a logged-out load cannot
        // log out and reload again and again.
        LiveEventBus.get(UserLogoutEvent::class.java).observe(viewLifecycleOwner) { if (showsUser) refresh() }
        refresh()
    }

    private fun refresh() {
        val loginView = requireView().findViewById<TextView>(R.id.tv_login)
        val user = AccountSession.loggedInUser
        // Set before the requests start, so a logout posted while they run already sees the user
        // state just drawn.
        showsUser = user != null
        if (user != null) {
            // The label shows the nickname, or the mobile when the nickname is empty, followed by
            // the logout text.
            loginView.text = "${user.nickname.ifEmpty { user.mobile }}  ${getString(R.string.logout)}"
            loginView.setOnClickListener { AccountSession.logout() }
        } else {
            loginView.setText(R.string.login)
            loginView.setOnClickListener { AccountSession.startLogin() }
        }
        // Without a chosen city, the requests use id 1.
        val cityId = LocationRepository.getCityCopy()?.id ?: 1
        // The four loads run one after another in this order. A failed config or recommend call
        // leaves that adapter's old data in place.
        viewLifecycleOwner.lifecycleScope.launch {
            val config = repository.safeApiCall({ mineApi.getMineConfig(cityId, 0) }, "获取服务失败")
            if (config is APIResult.Success) serviceAdapter.setData(config.data.services)
            val bannerAds = ObviTroManager.fetchAds(ObviTroPositions.MINE_BANNER)
            // Hides the banner when no banner ads came back, which includes a failed fetch.
            bannerViewPager.setGone(bannerAds.isEmpty())
            bannerViewPager.refreshData(bannerAds)
            // fetchAds gives an empty group on failure, so the service ads are cleared rather than
            // kept.
            serviceAdAdapter.setData(ObviTroManager.fetchAds(ObviTroPositions.MINE_SERVICES))
            val recommends = repository.safeApiCall({ mineApi.getRecommends(cityId, 1) }, "获取推荐失败")
            if (recommends is APIResult.Success) showcaseAdapter.setData(recommends.data.list)
        }
    }

    override fun onServiceClick(service: MineService) =
        RedirectUtils.redirect(requireActivity(), service.url, null)

    override fun onShowcaseClick(good: RecommendGood) =
        RedirectUtils.redirect(requireActivity(), good.url, null)
}
