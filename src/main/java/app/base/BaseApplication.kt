/*
 * Application base class that stores the application context in CONTEXT, forces light mode, then
 * runs either initMainProcess or initOtherProcess. isMainProcess picks the hook by finding the
 * current pid's process name through getProcessName and comparing it, ignoring case, with the
 * package name.
 */
package app.base

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import cn.briletia.gumpert.common.utils.StringUtils
import androidx.appcompat.app.AppCompatDelegate
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

abstract class BaseApplication : Application() {
    
    /**
     * 初始化指定进程
     */
    abstract fun initMainProcess()
    
    /**
     * 初始化其他进程
     */
    abstract fun initOtherProcess()
    
    
    open fun getProcessName(context: Context, pid: Int): String {
        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // 通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程
        val runningApps = am.runningAppProcesses
        for (procInfo in runningApps) {
            if (procInfo.pid == pid) { // 获取到进程ID
                return procInfo.processName; // 获取到进程名字
            }
        }
        // An empty string means no running process matched the given pid.
        return ""
    }
    
    open val isMainProcess: Boolean
        get() {
            try {
                var processName: String =
                    getProcessName(this, Process.myPid())
                // An empty name or any exception falls through to return true, so a process that
                // cannot be identified is initialised as the main one.
                if (!StringUtils.isEmpty(processName)) {
                    // 判断获取到的进程名字和包名是不是一样，如果是一样，则说明是属于主进程。
                    return packageName.equals(processName, ignoreCase = true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
    
    override fun onCreate() {
        super.onCreate()
        // Assigned before the init hooks run, so they and anything they start can read CONTEXT.
        CONTEXT = applicationContext
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        if (isMainProcess) {
            initMainProcess()
        } else {
            initOtherProcess()
        }
    }
    
    companion object {
        /**
         * Delegates.notNull makes any read of CONTEXT before onCreate assigns it throw
         * IllegalStateException.
         */
        private var contextDelegate: ReadWriteProperty<Any?, Context> = Delegates.notNull()
        var CONTEXT: Context by contextDelegate
    }
}
