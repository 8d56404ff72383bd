/*
 * Reads and writes single values in one private SharedPreferences file, choosing the typed getter
 * or putter by the runtime type of the given default or value.
 */
package app.view.ext

import android.content.Context
import android.content.SharedPreferences

/**
 * One preferences file for the whole app. The stored type follows the default or the value:
 * String, Int, Long, Float or Boolean.
 */
object PreferenceUtils {
    private const val PREF_NAME = "app_preferences"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * The caller casts the result. get(ctx, "k", 0) reads an Int while get(ctx, "k", 0L) reads a
     * Long, and reading a key that was stored with another type throws ClassCastException from
     * SharedPreferences.
     */
    fun get(context: Context, key: String, default: Any): Any {
        val sp = prefs(context)
        return when (default) {
            is String -> sp.getString(key, default) ?: default
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            is Boolean -> sp.getBoolean(key, default)
            else -> throw IllegalArgumentException("Unsupported preference type: ${default.javaClass.name}")
        }
    }

    fun put(context: Context, key: String, value: Any) {
        val editor = prefs(context).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type: ${value.javaClass.name}")
        }
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after this sees the new value.
        editor.apply()
    }
}
