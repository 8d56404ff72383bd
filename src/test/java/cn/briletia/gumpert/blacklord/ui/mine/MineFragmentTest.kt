/*
 * Follows the mine tab through a logged-out session and a logged-in one. pick waits until the city
 * list can resolve a name, then chooses that city through LocationRepository's listener; the
 * recommendations request carries the chosen city as city_id. Logged out with 北京, the label reads
 * 登录, the first good shows a coupon, a kick-back and a struck-through old price, and tapping the
 * label opens LoginActivity. After switching to 广州 and logging in through the API, services and a
 * single good appear and open their pages in WebViewActivity, and tapping the label again logs
 * out.
 */
package cn.briletia.gumpert.blacklord.ui.mine

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountSession
import app.account.LocationRepository
import app.net.api.awaitMain
import app.net.api.loginThroughApi
import app.net.api.newMobile
import app.net.api.startApi
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.ui.account.login.LoginActivity
import cn.briletia.gumpert.blacklord.ui.main.MainActivity
import cn.briletia.gumpert.blacklord.ui.main.MainPageTabs
import cn.briletia.gumpert.blacklord.ui.web.WebViewActivity
import cn.briletia.gumpert.common.utils.city.CityFactory
import com.zaaach.citypicker.model.City
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.merkava.MerkavaStandIn

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    private fun pick(name: String) {
        // The pick is made only once CityFactory can resolve the name.
        awaitMain("the city list") { CityFactory.getCityByName(name) != null }
        LocationRepository.CityPickListener().onPick(0, City(name, "", "", ""))
    }

    @Test
    fun showsLoginStateServicesAndTheCityRecommendsAndReloadsOnLoginAndLogout() {
        startApi()
        val base = MerkavaStandIn.baseUrl
        pick("北京")
        val tab = Intent().putExtra(MainActivity.EXTRA_JUMP_TO_TAB, MainPageTabs.MINE)
        val activity = Robolectric.buildActivity(MainActivity::class.java, tab).setup().get()
        val login = activity.findViewById<TextView>(R.id.tv_login)
        val services = activity.findViewById<RecyclerView>(R.id.rv_services)
        val goods = activity.findViewById<RecyclerView>(R.id.rv_recommends)
        // findViewHolderForAdapterPosition returns null until a row is laid out, so the waits
        // below poll for non-null rows.
        fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)?.itemView
        fun good(id: Int) = row(goods, 0)!!.findViewById<TextView>(id)
        fun shown(id: Int) = good(id).visibility == View.VISIBLE
        // nextStartedActivity removes the intent it returns, so each call reads the newest unread
        // started screen.
        fun opened() = shadowOf(activity).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_URL)

        awaitMain("the goods of 北京") { row(goods, 1) != null }
        assertEquals("登录", login.text.toString())
        // The request carries 北京's id from the city list, 110100.
        assertEquals("110100", MerkavaStandIn.lastRequest("api/merkava/recommends")!!.requestUrl!!.queryParameter("city_id"))
        assertTrue(shown(R.id.tv_coupon) && shown(R.id.tv_kick_back) && shown(R.id.tv_old_price))
        assertEquals("59", good(R.id.tv_old_price).text.toString())
        assertTrue(good(R.id.tv_old_price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        login.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)

        pick("广州")
        loginThroughApi(newMobile())
        awaitMain("the services and the goods of 广州") { row(services, 3) != null && goods.adapter!!.itemCount == 1 && row(goods, 0) != null }
        // Logged in, the label ends with the logout text 退出登录 rather than reading 登录.
        assertTrue(login.text.endsWith("退出登录"))
        assertTrue(!shown(R.id.tv_coupon) && shown(R.id.tv_kick_back) && !shown(R.id.tv_old_price))
        row(services, 0)!!.performClick()
        // Both page links resolve against MerkavaStandIn's base URL, which was read before any
        // request was made.
        assertEquals(base + "page/violation", opened())
        row(goods, 0)!!.performClick()
        assertEquals(base + "page/insurance", opened())

        // Tapping the label while logged in logs out, and the page reloads until the label reads
        // 登录 again.
        login.performClick()
        awaitMain("the logged-out page") { login.text.toString() == "登录" }
        assertFalse(AccountSession.isLoggedIn)
    }
}
