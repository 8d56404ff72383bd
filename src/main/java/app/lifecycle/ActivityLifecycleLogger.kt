/*
 * Logs every activity lifecycle callback and keeps ActivityStack in step. An activity is pushed
 * when it is created and removed when it is destroyed, so the stack holds only activities between
 * those two events. The callbacks run only once an instance is registered with the Application,
 * and onActivitySaveInstanceState does nothing.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.device.info.Logger

/**
 * 记录 Activity 生命周期，并维护 ActivityStack
 */
class ActivityLifecycleLogger :Application.ActivityLifecycleCallbacks {
    /**
     * Pushing before logging puts this activity on top, even when it was already tracked.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStack.pushActivity(activity)
        Logger.info("onActivityCreated : ${activity.localClassName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.info("onActivityDestroyed : ${activity.localClassName}")

        ActivityStack.removeActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.info("onActivityPaused : ${activity.localClassName}")

    }

    override fun onActivityResumed(activity: Activity) {
        Logger.info("onActivityResumed : ${activity.localClassName}")

    }

    override fun onActivityStarted(activity: Activity) {
        Logger.info("onActivityStarted : ${activity.localClassName}")

    }

    override fun onActivityStopped(activity: Activity) {
        Logger.info("onActivityStopped : ${activity.localClassName}")

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {


    }


}
