/*
 * Shows the first page of messages as plain text rows once the API answers.
 */
package cn.briletia.gumpert.blacklord.ui.account.message

import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import app.net.api.MerkavaApi
import app.net.api.MerkavaRepository
import app.ui.base.BaseActivity
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.consts.Hosts
import cn.briletia.gumpert.blacklord.model.repository.MerkavaApiClient
import cn.briletia.gumpert.common.model.APIResult
import kotlinx.coroutines.launch

class MessageActivity : BaseActivity() {

    /**
     * Each activity builds its own client and service.
     */
    private val merkavaApi = MerkavaApiClient().createService(MerkavaApi::class.java, Hosts.apiHost)

    override fun getPageName() = "消息"

    override fun getLayoutId() = R.layout.activity_message

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    override fun initData() {
        // lifecycleScope cancels the request when the activity is destroyed.
        lifecycleScope.launch {
            val result = MerkavaRepository().safeApiCall({ merkavaApi.getMessages(1) }, "获取消息失败")
            // On failure the list gets no adapter and stays empty.
            if (result is APIResult.Success) {
                // Each row is the title and the content joined by a full-width colon, for example
                // "Notice：Welcome".
                findViewById<ListView>(R.id.lv_messages).adapter = ArrayAdapter(
                    this@MessageActivity,
                    android.R.layout.simple_list_item_1,
                    result.data.list.map { "${it.title}：${it.content}" }
                )
            }
        }
    }
}
