/*
 * Wraps one lazily created, shared Gson instance for converting between JSON text and objects.
 */
package app.device.info

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

object JsonUtils {
    private var gson: Gson? = null

    /**
     * The lock is taken only while gson is still null; every public method calls this first, so
     * later calls skip the lock.
     */
    private fun initGson() {
        if (gson == null) {
            synchronized(JsonUtils::class.java) {
                if (gson == null) {
                    gson = Gson()
                }
            }
        }
    }

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(jsonString: String?, type: Class<T>?): T {
        initGson()
        return gson!!.fromJson(jsonString, type)
    }

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(jsonString: String?, type: Type?): T {
        initGson()
        return gson!!.fromJson<T>(jsonString, type)
    }

    fun toJson(src: Any?): String {
        initGson()
        return gson!!.toJson(src)
    }
}
