/*
 * Turns a WebShareContent into a Umeng ShareAction for the given activity, either as an image
 * share or as a web-page share.
 */
package app.base.core.biz.share

import android.app.Activity
import cn.briletia.gumpert.blacklord.model.beans.WebShareContent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object ShareHelper {

    /**
     * A picture URL makes an image share; otherwise a link makes a web-page share with the title,
     * summary and thumbnail. Returns null when there is neither.
     */
    fun createShareAction(activity: Activity, content: WebShareContent): ShareAction? {
        // picurl wins over link, so with both set only the picture is shared.
        if (content.picurl.isNotEmpty()) {
            return ShareAction(activity).withMedia(UMImage(activity, content.picurl))
        }
        if (content.link.isEmpty()) {
            return null
        }
        val web = UMWeb(content.link)
        web.title = content.title
        web.description = content.summary
        if (content.imgurl.isNotEmpty()) {
            web.thumb = UMImage(activity, content.imgurl)
        }
        // The summary is used twice, as the page description and as the share text.
        return ShareAction(activity).withMedia(web).withText(content.summary)
    }
}
