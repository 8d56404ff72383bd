// Stand-in for the Umeng share SDK (not served here): builds a share and hands it to the WeChat SDK.
package com.umeng.socialize

import android.app.Activity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class ShareAction(private val activity: Activity) {

    val shareContent = ShareContent()

    private var platform = SHARE_MEDIA.WEIXIN

    fun withMedia(image: UMImage): ShareAction = apply { shareContent.mMedia = image }

    fun withMedia(web: UMWeb): ShareAction = apply { shareContent.mMedia = web }

    fun withText(text: String): ShareAction = apply { shareContent.mText = text }

    fun setPlatform(platform: SHARE_MEDIA): ShareAction = apply { this.platform = platform }

    /** Sends the media (or the text alone) to WeChat; true when the WeChat SDK took the request. */
    fun share(): Boolean {
        val message = WXMediaMessage()
        when (val media = shareContent.mMedia) {
            is UMImage -> message.mediaObject = when (media.imageStyle) {
                UMImage.RES_IMAGE -> WXImageObject(media.asBitmap())
                UMImage.FILE_IMAGE -> WXImageObject().apply { imagePath = media.asFileImage().absolutePath }
                else -> WXImageObject().apply { imagePath = media.asUrlImage() }
            }
            is UMWeb -> {
                message.mediaObject = WXWebpageObject(media.url)
                message.title = media.title
                message.description = media.description ?: shareContent.mText
                media.thumb?.takeIf { it.imageStyle != UMImage.URL_IMAGE }
                    ?.let { runCatching { it.asBitmap() }.getOrNull() }
                    ?.let { message.setThumbImage(it) }
            }
            else -> {
                message.mediaObject = WXTextObject(shareContent.mText ?: "")
                message.description = shareContent.mText
            }
        }
        val req = SendMessageToWX.Req()
        req.transaction = "share" + System.currentTimeMillis()
        req.message = message
        req.scene = if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        // Returns WeChat's answer to sendReq, while Umeng's share() returns nothing and reports
        // through a share listener.
        return WXAPIFactory.createWXAPI(activity, PlatformConfig.weixinKey).sendReq(req)
    }
}
