package app.ui.base

import android.os.Bundle
import app.base.CoreFragment
import app.umeng.UmengManager
import cn.briletia.gumpert.duoduo.R
import com.gyf.immersionbar.ImmersionBar

/**
 * Fragment counterpart of BaseActivity: onCreate applies the same ImmersionBar styling when it is
 * enabled. onResume and onPause bracket the page with UmengManager start and end calls keyed by
 * getPageName, so each resume is paired with one end call.
 */
abstract class BaseFragment : CoreFragment() {

    open fun getStatusBarColor() = R.color.color_ffffff

    open fun isImmersionEnabled(): Boolean = true

    open fun isKeyboardEnabled(): Boolean = false

    open fun initImmersionBar() {
        // ImmersionBar is bound to the fragment itself rather than to its host activity.
        val bar = ImmersionBar.with(this)
        bar.fitsSystemWindows(true)
        bar.keyboardEnable(isKeyboardEnabled())
        bar.statusBarColor(getStatusBarColor())
        bar.statusBarDarkFont(true)
        bar.init()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        if (isImmersionEnabled()) {
            initImmersionBar()
        }
    }

    override fun onPause() {
        super.onPause()
        // getPageName should return the same name here as in onResume so the end call matches its
        // start call.
        UmengManager.onPageEnd(getPageName())
    }

    override fun onResume() {
        super.onResume()
        UmengManager.onPageStart(getPageName())
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
