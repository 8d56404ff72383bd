package cn.briletia.gumpert.blacklord.ui.account.message

import android.widget.ListView
import app.account.AccountSession
import app.net.api.awaitMain
import app.net.api.loginThroughApi
import app.net.api.newMobile
import app.net.api.otherDeviceLogsIn
import app.net.api.startApi
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.ui.web.WebViewActivity
import cn.briletia.gumpert.blacklord.utils.RedirectUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.merkava.MerkavaStandIn

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {

    @Test
    fun messageLinkShowsTheFirstPageOneLineAMessageAndA1004AnswerLogsOut() {
        startApi()
        val mobile = newMobile()
        loginThroughApi(mobile)
        val from = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        RedirectUtils.redirect(from, "duoduo://message", null)
        // The redirect only records a started intent, so that one intent is reused below to build
        // the message screen twice.
        val link = shadowOf(from).nextStartedActivity
        val list = Robolectric.buildActivity(MessageActivity::class.java, link).setup().get()
            .findViewById<ListView>(R.id.lv_messages)
        awaitMain("the messages") { list.adapter != null }
        assertEquals("1", MerkavaStandIn.lastRequest("api/merkava/messages")!!.requestUrl!!.queryParameter("page"))
        // Each adapter item is one string, made of the title and the body joined by a full-width
        // colon.
        assertEquals(
            listOf("欢迎：欢迎使用多多，登录后可查询违章和年检。", "年检提醒：您的车辆即将到年检时间，请提前预约。"),
            (0 until list.adapter.count).map { list.adapter.getItem(it) })

        otherDeviceLogsIn(mobile)
        val again = Robolectric.buildActivity(MessageActivity::class.java, link).setup().get()
        awaitMain("the logout") { !AccountSession.isLoggedIn }
        // The adapter is still null after the logout, so the second screen filled no list before
        // the session ended.
        assertNull(again.findViewById<ListView>(R.id.lv_messages).adapter)
    }
}
