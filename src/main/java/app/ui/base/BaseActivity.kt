/*
 * Base for screens. onCreate styles the status bar through ImmersionBar, unless isImmersionEnabled
 * returns false, and then reports app start to UmengManager. Subclasses change the colour or
 * keyboard handling, or turn styling off, by overriding the open hooks that onCreate reads once.
 */
package app.ui.base

import android.os.Bundle
import app.base.CoreActivity
import app.umeng.UmengManager
import cn.briletia.gumpert.blacklord.ui.main.MainActivity
import cn.briletia.gumpert.duoduo.R
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : CoreActivity() {

    override fun getTargetActivity(): Class<*>? {
        return MainActivity::class.java
    }

    /**
     * A colour resource id, white by default, handed straight to ImmersionBar.
     */
    open fun getStatusBarColor() = R.color.color_ffffff

    open fun isImmersionEnabled(): Boolean = true

    open fun isKeyboardEnabled(): Boolean = false

    open fun initImmersionBar() {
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
        // Runs whether or not immersion styling is enabled.
        UmengManager.onAppStart(this)
    }


}
