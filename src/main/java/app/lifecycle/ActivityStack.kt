/*
 * Keeps a process-wide list of live activities, with the last element on top, fed by
 * ActivityLifecycleLogger, and finishes the top one, all of them, or those of one exact class.
 */
package app.lifecycle

import android.app.Activity
import java.util.LinkedList

/**
 * @Description: activity 栈管理
 */
object ActivityStack {
    private val activities = LinkedList<Activity>()

    /**
     * Holds no duplicates: pushing A onto [A, B, C] gives [B, C, A], while pushing C leaves the
     * list unchanged.
     */
    fun pushActivity(activity: Activity){
        if(activities.contains(activity)){
            if(activities.last != activity){
                activities.remove(activity)
                activities.add(activity)
            }
        }
        else activities.add(activity)
    }

    fun removeActivity(activity: Activity){
        activities.remove(activity)
    }

    fun getTopActivity():Activity?{
        return if (activities.isEmpty()) null else activities.last
    }

    /**
     * Only finishes the activity; its entry stays until onActivityDestroyed removes it.
     */
    fun finishTopActivity(){
        val activity = getTopActivity()
        activity?.finish()
    }

    fun finishAllActivities(){
        activities.forEach {
            it.finish()
        }
    }

    fun finishActivitiesOf(clazz:Class<*>){
        activities.forEach {
            if(it.javaClass == clazz) it.finish()
        }
    }

    fun finishActivity(activity: Activity ){
        activities.remove(activity)
        activity.finish()
    }
}
