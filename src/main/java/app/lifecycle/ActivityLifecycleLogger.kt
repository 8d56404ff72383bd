package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.view.ext.DebugLog

/**
 * 记录 Activity 生命周期，并维护 ActivityStack
 */
class ActivityLifecycleLogger :Application.ActivityLifecycleCallbacks {
    /**
     * Pushed on create, not on resume, so the stack follows creation order and a resumed older
     * activity does not move to the top.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStack.pushActivity(activity)
        DebugLog.info("onActivityCreated : ${activity.localClassName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        DebugLog.info("onActivityDestroyed : ${activity.localClassName}")

        // An activity leaves the stack only on destroy, so finishing ones stay until then.
        ActivityStack.removeActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        DebugLog.info("onActivityPaused : ${activity.localClassName}")

    }

    override fun onActivityResumed(activity: Activity) {
        DebugLog.info("onActivityResumed : ${activity.localClassName}")

    }

    override fun onActivityStarted(activity: Activity) {
        DebugLog.info("onActivityStarted : ${activity.localClassName}")

    }

    override fun onActivityStopped(activity: Activity) {
        DebugLog.info("onActivityStopped : ${activity.localClassName}")

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {


    }


}
