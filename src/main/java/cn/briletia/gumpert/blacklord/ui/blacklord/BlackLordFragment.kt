/*
 * Hosts the card web page, with a city selector above it. Every page URL goes through the helper's
 * pendingUrl. It is loaded only while the fragment has a view and is not hidden, so a reload asked
 * for from outside waits until the page is on screen.
 */
package cn.briletia.gumpert.blacklord.ui.blacklord

import android.widget.TextView
import androidx.fragment.app.viewModels
import app.account.LocationRepository
import app.ui.base.BaseFragment
import app.ui.city.CitySelectViewModel
import app.web.helper.WebViewHelper
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.consts.Hosts
import cn.briletia.gumpert.blacklord.utils.RedirectUtils
import com.tencent.smtt.sdk.WebView

class BlackLordFragment : BaseFragment() {

    private val webViewHelper = WebViewHelper()
    private val citySelectViewModel: CitySelectViewModel by viewModels()

    override fun getPageName() = "卡片页"

    override fun getLayoutId() = R.layout.fragment_black_lord

    override fun initView() {
        val cityView = requireView().findViewById<TextView>(R.id.tv_city)
        cityView.setOnClickListener { LocationRepository.showCityPicker(requireActivity()) }
        // The city label follows the view model, which initData binds to the view lifecycle.
        citySelectViewModel.cityLiveData.observe(viewLifecycleOwner) { cityView.text = it }
        webViewHelper.attach(requireActivity(), requireView().findViewById<WebView>(R.id.web_view), false) {
            // Popups from the page open through RedirectUtils instead of inside this web view.
            openPopup { uri, _ -> RedirectUtils.redirect(requireActivity(), uri.toString(), null) }
        }
        webViewHelper.loadUrl(Hosts.cardPageUrl)
    }

    override fun initData() {
        citySelectViewModel.bindLifecycle(viewLifecycleOwner)
    }

    /**
     * Takes a page URL, "reload" or "func://name"; it is loaded now if the page is shown, else when
     * it is shown next.
     */
    fun reload(url: String) {
        webViewHelper.pendingUrl = url
        loadPendingUrlIfShown()
    }

    private fun loadPendingUrlIfShown() {
        // view is null before onCreateView and after onDestroyView, so a pending URL waits in both
        // of those states.
        if (view != null && !isHidden) webViewHelper.loadPendingUrl()
    }

    override fun onResume() {
        super.onResume()
        loadPendingUrlIfShown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadPendingUrlIfShown()
    }
}
