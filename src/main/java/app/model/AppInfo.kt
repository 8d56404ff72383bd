/*
 * Immutable record of one package's APK path, identifiers, version, display name and icon.
 */
package app.model

import android.graphics.drawable.Drawable

data class AppInfo(
    val apkPath: String,
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val appName: String,
    val icon: Drawable
)
