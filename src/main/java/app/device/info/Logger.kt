/*
 * Sends tagged messages to android.util.Log at verbose, debug, info, warn and error levels, all
 * gated by one enabled flag. The untagged and conditional variants forward to the tagged ones with
 * TAG, so the flag is checked in one place per level.
 */
package app.device.info

import android.util.Log

object Logger {
    const val TAG = "AppLog"
    /**
     * Starts false, so nothing is written until setEnabled(true); errors logged by DigestUtils are
     * also silent until then.
     */
    private var enabled: Boolean = false

    fun debug(msg: String) {
        debugTagged(TAG, msg)
    }

    fun debugTagged(tag: String, msg: String) {
        if (!enabled) {
            return
        }
        Log.d("" + tag, "" + msg)
    }

    fun debugIf(msg: String, condition: Boolean) {
        if (condition) {
            debugTagged(TAG, msg)
        }
    }

    fun error(msg: String) {
        errorTagged(TAG, msg)
    }

    fun errorTagged(tag: String, msg: String) {
        errorWithThrowable(
            "" + tag,
            "" + msg,
            null
        )
    }

    fun errorWithThrowable(tag: String, msg: String, throwable: Throwable?) {
        if (!enabled) {
            return
        }
        // The throwable may be null, as errorTagged passes it, in which case only the message is
        // logged.
        Log.e("" + tag, "" + msg, throwable)
    }

    fun errorIf(msg: String, condition: Boolean) {
        if (condition) {
            errorTagged(TAG, msg)
        }
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun info(msg: String) {
        infoTagged(TAG, msg)
    }

    fun infoTagged(tag: String, msg: String) {
        if (!enabled) {
            return
        }
        Log.i("" + tag, "" + msg)
    }

    fun infoIf(msg: String, condition: Boolean) {
        if (condition) {
            infoTagged(TAG, msg)
        }
    }

    fun logWithObjectTag(obj: Any?, msg: String) {
        var tag: String
        // A CharSequence is used as the tag itself; any other object gives its class name after
        // the last dot (app.device.info.Logger gives Logger), and null falls back to TAG.
        if (obj is CharSequence) {
            tag = obj.toString()
        } else {
            if (obj != null) {
                // use the simple class name of the object as tag
                val className: String = obj.javaClass.name
                tag = className.substring(className.lastIndexOf(".") + 1)
            } else {
                tag = TAG
            }
        }
        debugTagged("" + tag, "" + msg)
    }

    fun log(msg: String) {
        // TAG is a String, so logWithObjectTag takes the CharSequence branch and logs at debug
        // level under AppLog.
        logWithObjectTag(
            TAG,
            msg
        )
    }

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    fun verbose(msg: String) {
        verboseTagged(TAG, msg)
    }

    fun verboseTagged(tag: String, msg: String) {
        if (!enabled) {
            return
        }
        Log.v("" + tag, "" + msg)
    }

    fun verboseIf(msg: String, condition: Boolean) {
        if (condition) {
            verboseTagged(TAG, msg)
        }
    }

    fun warn(msg: String) {
        warnTagged(TAG, msg)
    }

    fun warnTagged(tag: String, msg: String) {
        if (!enabled) {
            return
        }
        Log.w("" + tag, "" + msg)
    }

    fun warnIf(msg: String, condition: Boolean) {
        if (condition) {
            warnTagged(TAG, msg)
        }
    }
}
