package app.device.info

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import app.view.ext.ServiceUtils
import app.view.ext.permission.PermissionUtils
import app.view.ext.PreferenceUtils
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PackageUtils {
    const val TAG = "PackageUtils"
    const val IMEI_PREF_KEY = "pre_key_briletia_log_imei"
    const val MOD_VERSION_PROP = "ro.modversion"

    /**
     * The package name of AppStore
     */
    const val APPSTORE_PACKAGE = "com.bbk.appstore"

    /**
     * These caches use "" and -1 to mean "not loaded yet". Once filled, they are never refreshed
     * for the life of the process. A failed lookup leaves the marker in place, so the next call
     * tries again.
     */
    private var appPackageName: String = ""
    private var appVersionCode: Int = -1
    private var appVersionName: String = ""


    /**
     * <br>description: 获取Android ID
     */
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * 获取apk文件的包名
     * @param context 上下文
     * @param apkPath 安装包路径
     * @return 包名
     */
    fun getArchivePackageName(context: Context, apkPath: String?): String? {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageArchiveInfo(apkPath!!, PackageManager.GET_ACTIVITIES)
        // A null result means the file could not be parsed as a package. A null apkPath throws at
        // !!.
        return if (packageInfo != null) packageInfo.applicationInfo.packageName else null
    }

    fun getLaunchIntent(context: Context, packageName: String): Intent? {
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(packageName)

        if (intent != null) {
            // This assignment replaces any flags already set on the intent returned by
            // getLaunchIntentForPackage.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        }
        return intent
    }

    /**
     * @param context c
     * @return String
     */
    fun getDeviceIdentifier(context: Context): String {
        // Lookup order is a live IMEI, then the cached value, then a generated value. A live IMEI
        // overwrites the cache, so a generated identifier is kept only while no IMEI can be read.
        var deviceId = getImei(context)
        if (deviceId.isNotEmpty()) {
            // cache the first imei value, before return the imei.
            PreferenceUtils.put(context, IMEI_PREF_KEY, deviceId)
            return deviceId
        }

        deviceId = PreferenceUtils.get(context, IMEI_PREF_KEY, "") as String
        if (!deviceId.isEmpty()) {
            // return cached identifier
            return deviceId
        }

        // generate new identifier
        val date = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
        // The fallback identifier is "~", a 14-digit yyyyMMddHHmmss timestamp and two zero-padded
        // 5-digit random numbers, 34 characters in all. For example, a random value of 42 becomes
        // "00042". Each random value is in 0..99998 because toInt() truncates.
        deviceId = String.format(
            Locale.CHINA, "~%s%05d%05d", date,
            (Math.random() * 99999).toInt(), (Math.random() * 99999).toInt())
        PreferenceUtils.put(context, IMEI_PREF_KEY, deviceId)
        return deviceId
    }

    /**
     * 获取手机IMEI号
     */
    @SuppressLint("HardwareIds","MissingPermission")
    fun getImei(context: Context): String {
        val telephonyManager = ServiceUtils.getTelephonyManager(context)
        var imei = ""
        // The IMEI is read only below Android Q and only with READ_PHONE_STATE granted. Otherwise
        // this returns "", which sends getDeviceIdentifier to its fallback.
        if (telephonyManager != null && PermissionUtils.hasPermission(
                context, Manifest.permission.READ_PHONE_STATE
        ) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            imei = telephonyManager.deviceId ?: ""
        }
        return imei
    }

    /**
     * 获取手机IMSI
     *
     */
    @SuppressLint("HardwareIds","MissingPermission")
    fun getImsi(context: Context): String {
        val telephonyManager = ServiceUtils.getTelephonyManager(context)
        var imsi = ""
        if (telephonyManager != null && PermissionUtils.hasPermission(
                context, Manifest.permission.READ_PHONE_STATE
            )&& Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            imsi = telephonyManager.subscriberId ?: ""
        }
        return imsi
    }

    /**
     * 获取手机MAC号
     * @param context c
     * @return String
     */
    fun getMacAddress(context: Context): String {
        val wifiManager = ServiceUtils.getWifiManager(context)
        val wifiInfo = if (wifiManager != null) wifiManager.connectionInfo else null
        // A missing WifiManager, missing connection info, or null or empty MAC all give "".
        return if (wifiInfo == null || wifiInfo.macAddress == null || wifiInfo.macAddress.isEmpty()) {
            ""
        } else wifiInfo.macAddress
    }

    fun getMemoryClass(context: Context): Int {
        val activityMngr = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityMngr.memoryClass
    }

    /**
     * Retrieves a String-value from the [PackageManager].
     *
     * @param context
     * A Context to be used
     * @param key
     * The key to be used in order to get the Value.
     */
    fun getMetaDataString(context: Context, key: String?): String? {
        return getMetaDataString(context, context.packageName, key)
    }

    /**
     * Retrieves a String-value from the PackageManager.
     *
     * @param context
     * A Context to be used
     * @param packageName
     * The name of the package that is needed for the context.
     * @param key
     * The key to be used in order to get the Value.
     */
    fun getMetaDataString(context: Context, packageName: String?, key: String?): String? {
        val metadata = getMetaDataBundle(context, packageName)
        return metadata?.getString(key)
    }

    /**
     * Use this function to retrieve the [Bundle] of MetaData-Tags.
     *
     * @param context
     * A Context to be used
     * @param packageName
     * The name of the package that is needed for the context.
     * @return The loaded Bundle.
     */
    fun getMetaDataBundle(context: Context, packageName: String?): Bundle? {
        var metaData: Bundle? = null
        try {
            val manager = context.packageManager
            // A null packageName fails at !!, but the catch of Throwable turns that into a null
            // Bundle. A missing package does the same.
            val ai = manager.getApplicationInfo(packageName!!, PackageManager.GET_META_DATA)
            metaData = ai.metaData
        } catch (ignored: Throwable) {
        }

        return metaData
    }


    /**
     * 获取modVersion
     *
     */
    fun getModVersion(): String {
        val property = getSystemProperty(MOD_VERSION_PROP)
        // A missing or empty property is reported as "Unknown".
        return if (property == null || property.isEmpty()) {
            "Unknown"
        } else property

    }

    fun getAppPackageName(context: Context): String {
        try {
            if (appPackageName.isEmpty()) {
                // The ComponentName is used only for its package name, which is the context's
                // package. The empty class name is never read.
                val cn = ComponentName(context, "")
                val pi = context.packageManager.getPackageInfo(cn.packageName, 0)
                appPackageName = pi.packageName
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return appPackageName
    }

    /**
     * Get signature hash of the current application
     * @param context c
     * @return String
     */
    fun getAppSignatureHash(context: Context): String? {
        val appPackageName = context.packageName
        return getSignatureHash(context, appPackageName)
    }

    /**
     * Get signature hash of an package on device
     * @param context c
     * @param packageName packagename of app be expected
     * @return String (null if throws exception)
     */
    @SuppressLint("PackageManagerGetSignatures")
    fun getSignatureHash(context: Context, packageName: String): String? {
        try {

            val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signatures = packageInfo.signatures
            if (signatures != null && signatures.isNotEmpty()) {
                // Only the first signer is hashed. Any Throwable, or an empty signature list,
                // makes this return null.
                return DigestUtils.md5(signatures[0].toByteArray())
            }
        } catch (ignore: Throwable) {
        }

        return null
    }

    /**
     * 获取系统属性值
     *
     */
    fun getSystemProperty(propName: String): String? {
        val line: String
        var bufferedReader: BufferedReader? = null
        try {
            // Only the first line of getprop's output is returned. An IOException is logged and
            // gives null.
            val p = Runtime.getRuntime().exec("getprop $propName")
            bufferedReader = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = bufferedReader.readLine()
            bufferedReader.close()
        } catch (ex: IOException) {
            Logger.errorWithThrowable(TAG, "Unable to read sysprop $propName", ex)
            return null
        } finally {
            try {
                // The reader is closed here as well, so it is released when readLine throws.
                bufferedReader?.close()
            } catch (ex: IOException) {
                Logger.errorWithThrowable(TAG, "Exception while closing InputStream", ex)
            }

        }
        return line
    }

    /**
     * Return the application's version code from the `PackageManager`.
     */
    fun getVersionCode(ctx: Context): Int {
        try {
            if (appVersionCode < 0) {
                val cn = ComponentName(ctx, "")
                appVersionCode = ctx.packageManager.getPackageInfo(cn.packageName, 0).versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return appVersionCode
    }

    fun getPackageVersionCode(ctx: Context, pkgName: String?): Int {
        var p: PackageInfo? = null
        try {
            // Only NameNotFoundException is caught, so a null pkgName throws. An unknown package
            // gives -1.
            p = ctx.packageManager.getPackageInfo(pkgName!!, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return p?.versionCode ?: -1
    }

    /**
     * Return the application's version name from the `PackageManager`.
     */
    fun getVersionName(ctx: Context): String {
        try {
            if (appVersionName.isEmpty()) {
                val cn = ComponentName(ctx, "")
                appVersionName = ctx.packageManager.getPackageInfo(cn.packageName, 0).versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return appVersionName
    }

    /**
     * Return the version code of appstore on the current device.
     * @param context c
     * @return int
     */
    fun getAppstoreVersionCode(context: Context): Int {
        try {
            val info = context.packageManager.getPackageInfo(APPSTORE_PACKAGE, 0)
            if (info != null) {
                return info.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // -1 means the AppStore package is not installed.
        return -1
    }

    /**
     * check whether is system app
     * @param context c
     * @param pkgName packageName
     * @return boolean
     */
    fun isSystemApp(context: Context, pkgName: String?): Boolean {
        try {
            val packageInfo = context.packageManager.getApplicationInfo(pkgName!!, 0)
            // is system apk or not
            if (packageInfo.sourceDir != null && packageInfo.sourceDir.contains("/system/app")) {
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        val packageManager = context.packageManager
        var info: PackageInfo?
        try {
            // The broad catch makes a null packageName give false, the same as an absent package.
            info = packageManager.getPackageInfo(packageName!!, 0)
        } catch (e: Exception) {
            info = null
        }
        return info != null
    }

    fun logCertificate(bin: ByteArray?) {
        val cf: CertificateFactory

        try {
            // This parses the bytes as one X.509 certificate and logs its algorithm, public key,
            // serial number and subject. Parse failures are printed, not thrown.
            cf = CertificateFactory.getInstance("X.509")
            val x509Cert = cf.generateCertificate(ByteArrayInputStream(bin)) as X509Certificate
            Logger.debugTagged(TAG, "signName:" + x509Cert.sigAlgName)
            Logger.debugTagged(TAG, "pubKey:${x509Cert.publicKey}")
            Logger.debugTagged(TAG, "signNumber:${x509Cert.serialNumber}")
            Logger.debugTagged(TAG, "subjectDN:${x509Cert.subjectDN}")

        } catch (e: CertificateException) {
            e.printStackTrace()
        }

    }
}
