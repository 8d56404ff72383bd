/*
 * Activity base class that turns night mode off, inflates getLayoutId, then calls initView before
 * initData, so initData can rely on views already being set up. Back presses hide the soft
 * keyboard and may redirect to getTargetActivity.
 */
package app.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

abstract class CoreActivity : AppCompatActivity() {
    
    /**
     * 强制隐藏软键盘
     */
    fun hideSoftKeyboard() {
        // 获取系统服务并转成InputMethodManager
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only asks to hide the keyboard when some view is currently active in the input method.
        if (imm.isActive) {
            // 获取窗户的顶部view
            val v: View = window.decorView
            imm.hideSoftInputFromWindow(v.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
    
    /**
     * get title
     * @return String
     */
    abstract fun getPageName(): String
    
    /**
     * get Layout id
     * @return Int
     */
    abstract fun getLayoutId(): Int
    
    /**
     * 初始化View
     */
    abstract fun initView()
    
    /**
     * 初始化数据
     */
    abstract fun initData()
    
    /**
     * 获取返回时需要跳转的Activity
     * @return Class<*>
     */
    abstract fun getTargetActivity(): Class<*>?
    
    override fun onBackPressed() {
        hideSoftKeyboard()
        // When this activity is the task root, finishing alone would leave the task empty, so a
        // non-null target is started first; otherwise the activity just finishes.
        if (getTargetActivity() != null && isTaskRoot) {
            val intent = Intent(this, getTargetActivity())
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(getLayoutId())
        initView()
        initData()
    }
}
