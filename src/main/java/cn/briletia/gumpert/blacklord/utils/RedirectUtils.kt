/*
 * Routes URL strings to screens. redirect fills placeholders in the URL, then opens network URLs
 * in the in-app web view or an external browser. URLs that start with the app's deep-link scheme
 * go through getIntentByUrl, whose host picks a CustomUrl route. Each route has a private builder
 * that returns an Intent, except Share, which shows a dialog and returns null. DEEPLINK_SCHEME is
 * read from resources when the object is first used, so BaseApplication.CONTEXT must already be
 * set by then.
 */
package cn.briletia.gumpert.blacklord.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.model.beans.WebShareContent
import cn.briletia.gumpert.blacklord.ui.account.login.LoginActivity
import cn.briletia.gumpert.blacklord.ui.account.message.MessageActivity
import cn.briletia.gumpert.blacklord.ui.main.MainActivity
import cn.briletia.gumpert.blacklord.ui.main.MainPageTabs
import cn.briletia.gumpert.blacklord.ui.web.WebViewActivity
import cn.briletia.gumpert.common.utils.StringUtils
import app.device.info.DisplayUtils
import com.umeng.socialize.ShareAction
import app.base.core.biz.share.ShareHelper
import app.base.BaseApplication
import app.device.info.Logger
import app.base.core.common.utils.helper.BrowserUtils
import app.view.ext.ToastUtil
import app.umeng.share.ShareDialogFragment
import java.net.URLDecoder
import java.util.EnumSet
import java.util.Locale

object RedirectUtils {
  /**
   * Values for the flag argument of redirect. Any value other than FLAG_SHOW_INAPP or
   * FLAG_OBVITRO_THIRD_PARTY_AD sends a network URL to the external browser.
   */
  const val FLAG_SHOW_INAPP = 1
  const val FLAG_SHOW_IN_BROWSER = 2
  const val FLAG_OBVITRO_THIRD_PARTY_AD = 3

  private val DEEPLINK_SCHEME: String = BaseApplication.CONTEXT.getString(R.string.deep_link_scheme)

  /**
   * Placeholder tokens that preProcessUrl replaces wherever they appear in a URL.
   */
  private const val VALUE_SCREEN_WIDTH = "_screen_width"
  private const val VALUE_PLATFORM = "_platform"
  private const val UTF_8 = "UTF-8"

  enum class CustomUrl {
    MainPage,
    Login,
    Web,
    BlackLordCard,
    Mine,
    Message,
    Share;

    companion object {
      /**
       * Lowercases the name and drops underscores before comparing it with each lowercased
       * constant name, so "black_lord_card" and "BlackLordCard" both give BlackLordCard. Returns
       * null when nothing matches.
       */
      fun fromName(name: String): CustomUrl? {
        val nameNoEmpty = name.lowercase(Locale.ROOT).replace("_", "")
        for (value in EnumSet.allOf(CustomUrl::class.java)) {
          if (value.name.lowercase(Locale.ROOT) == nameNoEmpty) {
            return value
          }
        }
        return null
      }
    }
  }

  private fun getBlackLordCardTabIntent(activity: Activity, uri: Uri): Intent {
    val intent = Intent(activity, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.putExtra(
      MainActivity.EXTRA_JUMP_TO_TAB,
      MainPageTabs.CARD_PAGE
    )
    // A missing page_url puts a null extra, and a missing reload gives false.
    val reloadUrl = uri.getQueryParameter("page_url")
    val needReload = uri.getBooleanQueryParameter("reload", false)
    intent.putExtra(
      MainActivity.EXTRA_RELOAD_URL, reloadUrl
    )
    intent.putExtra(
      MainActivity.EXTRA_NEED_RELOAD, needReload
    )
    return intent
  }

  private fun getLogin(activity: Activity): Intent {
    return Intent(
      activity,
      LoginActivity::class.java
    )
  }

  private fun getMainPageIntent(activity: Activity, uri: Uri): Intent {
    val intent = Intent(activity, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    return intent
  }

  private fun getMessageIntent(activity: Activity): Intent {
    return Intent(
      activity,
      MessageActivity::class.java
    )
  }

  private fun getMinePageIntent(activity: Activity): Intent {
    val intent = Intent(activity, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.putExtra(
      MainActivity.EXTRA_JUMP_TO_TAB,
      MainPageTabs.MINE
    )
    return intent
  }

  /**
   * When need_login parses to 1, the web intent is replaced by a LoginActivity intent that names
   * WebViewActivity as the target to open after login. The decoded url and title are then put on
   * whichever intent is current. A need_login value that is not a number is ignored. If decoding
   * throws, the intent comes back without url or title extras.
   */
  private fun getWebIntent(activity: Activity, uri: Uri): Intent {
    var intent = Intent(activity, WebViewActivity::class.java)
    try {
      val urlEncoded = uri.getQueryParameter("url")
      val title = uri.getQueryParameter("title")
      val needLogin = uri.getQueryParameter("need_login")

      val url = URLDecoder.decode(
        urlEncoded, UTF_8
      )

      if (needLogin != null) {
        try {
          if (Integer.parseInt(needLogin) == 1) {
            val loginIntent = Intent(
              activity, LoginActivity::class.java
            )
            loginIntent.putExtra(
              LoginActivity.EXTRA_TARGET_CLASS, WebViewActivity::class.java
            )
            loginIntent.putExtra(LoginActivity.EXTRA_SHOULD_JUMP_AFTER_LOGIN, true)
            intent = loginIntent
          }
        } catch (_: NumberFormatException) {

        }
      }

      // The title is attached only when the decoded url is non-empty.
      if (!StringUtils.isEmpty(url)) {
        intent.putExtra(WebViewActivity.EXTRA_URL, url)
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title)
      }
    } catch (_: Exception) {

    }
    return intent
  }

  private fun isDeepLinkUrl(url: String?): Boolean {
    return url != null && url.startsWith(DEEPLINK_SCHEME)
  }

  /**
   * Plain text replacement: on a 1080-pixel-wide screen, "a?w=_screen_width&p=_platform" becomes
   * "a?w=1080&p=android".
   */
  private fun preProcessUrl(context: Context, url: String): String {
    return url
      .replace(
        VALUE_SCREEN_WIDTH, "" + DisplayUtils.getScreenWidth(context)
      )
      .replace(VALUE_PLATFORM, "android")
  }

  private fun showShareDialog(activity: Activity, uri: Uri) {
    val type = uri.getQueryParameter("type") ?: ""
    val title = uri.getQueryParameter("title") ?: ""
    val summary = uri.getQueryParameter("summary") ?: ""
    val imgUrl = uri.getQueryParameter("imgurl") ?: ""
    val link = uri.getQueryParameter("link") ?: ""
    val content = WebShareContent()
    // Type "2" shares only the image URL as picurl. Any other type, including a missing one,
    // shares title, summary, link and image.
    if (type == "2") {
      content.picurl = imgUrl
    } else {
      content.title = title
      content.summary = summary
      content.link = link
      content.imgurl = imgUrl
    }

    val shareAction: ShareAction? = ShareHelper.createShareAction(activity, content)
    // Nothing is shown unless the activity can host a fragment and ShareHelper returned an action.
    if (activity is FragmentActivity && shareAction != null) {
      ShareDialogFragment(shareAction).show(activity.supportFragmentManager, "SHARE_DIALOG")
    }
  }

  /**
   * The URI host chooses the route. An unknown or missing host shows a toast and returns null. A
   * null result also comes from Share, which has already shown its dialog.
   */
  fun getIntentByUrl(activity: Activity, uri: Uri): Intent? {
    val url = uri.host?.let { CustomUrl.fromName(it) }

    if (url == null) {
      ToastUtil.showToast(activity, "您当前版本不支持，请升级至最新版本")
      return null
    }

    // The main page and web pages are not brought to front
    var reorderToFront = true
    val intent: Intent? = when (url) {
      CustomUrl.MainPage -> {
        reorderToFront = false
        getMainPageIntent(activity, uri)
      }
      CustomUrl.Login -> getLogin(activity)
      CustomUrl.Mine -> getMinePageIntent(activity)
      CustomUrl.Message -> getMessageIntent(activity)
      CustomUrl.Web -> {
        reorderToFront = false
        getWebIntent(activity, uri)
      }
      CustomUrl.BlackLordCard -> getBlackLordCardTabIntent(activity, uri)
      CustomUrl.Share -> {
        showShareDialog(activity, uri)
        null
      }
    }
    if (intent != null && reorderToFront) {
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    }
    return intent
  }

  @JvmOverloads
  fun redirect(
    context: Context,
    url: String,
    title: String?,
    flag: Int = FLAG_SHOW_INAPP
  ) {
    val processedUrl = preProcessUrl(context, url)
    // Network URLs are handled here. Other URLs either follow the deep-link route or go to the
    // browser.
    if (URLUtil.isNetworkUrl(processedUrl)) {
      if (flag == FLAG_SHOW_INAPP || flag == FLAG_OBVITRO_THIRD_PARTY_AD) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra(WebViewActivity.EXTRA_URL, processedUrl)
        if (title != null) {
          intent.putExtra(WebViewActivity.EXTRA_TITLE, title)
        }
        // Starting an activity from a context that is not an Activity needs NEW_TASK.
        if (context !is Activity) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (flag == FLAG_OBVITRO_THIRD_PARTY_AD) {
          intent.putExtra(
            WebViewActivity.EXTRA_NEED_ORIGIN_UA, true
          )
        }
        context.startActivity(intent)
      } else {
        BrowserUtils.openInBrowser(context, processedUrl)
      }
    } else {
      // The scheme check uses the raw url, while the intent is resolved from processedUrl. Deep
      // links need an Activity context; otherwise the URL goes to the browser.
      if (isDeepLinkUrl(url) && context is Activity) {
        try {
          getIntentByUrl(context, Uri.parse(processedUrl))?.let { context.startActivity(it) }
        } catch (e: Exception) {
          Logger.debugTagged("RedirectUtil", e.message.toString())
        }
      } else {
        BrowserUtils.openInBrowser(context, processedUrl)
      }
    }
  }

  @JvmOverloads
  fun redirect(
    context: Context,
    url: String,
    flag: Int = FLAG_SHOW_INAPP
  ) {
    // Forwards with a null title, so WebViewActivity receives no title extra.
    redirect(
      context,
      url,
      null,
      flag
    )
  }
}
