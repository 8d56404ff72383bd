/*
 * Splits the responses delivered to this callback activity. Login responses go out on LiveEventBus
 * as a WeiXinLoginEvent carrying state, code and errCode, and the activity then closes. All other
 * responses, including null, get the base class handling.
 */
package app.umeng

import cn.briletia.gumpert.umeng.WeiXinLoginEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.socialize.utils.SLog
import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * 微信回调
 */
open class WeiXinCallbackActivity :WXCallbackActivity(){

    private fun handleAuthResponse(resp: SendAuth.Resp){
        LiveEventBus.get(WeiXinLoginEvent::class.java)
            .post(WeiXinLoginEvent(resp.state, resp.code, resp.errCode))
    }

    override fun onResp(resp: BaseResp?) {
        SLog.I("WXCallbackActivity 分发回调")
        if(resp is SendAuth.Resp){
            handleAuthResponse(resp)
            finish()
        }
        else super.onResp(resp)
    }
}
