/*
 * Reads network facts about the device (local IPv4 address, connection type, SIM operator code,
 * Wi‑Fi MAC address, connectivity flags) and gzips or un-gzips byte arrays in memory. Every
 * network query fetches a fresh system service or interface list on each access and keeps no state
 * between calls. The property getters use the application context from BaseApplication, while the
 * check functions take a caller-supplied context and return false when it is null. The two gzip
 * functions are independent of the network code and of each other.
 */
package cn.briletia.gumpert.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.base.BaseApplication
import app.device.info.Logger
import app.view.ext.ServiceUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object NetUtil {
    const val TAG = "NetUtil";
    const val DEFAULT_TIMEOUT_TIME = 20 * 1000;

    /**
     * Each constant carries a short text label, and netWorkType returns exactly one of these
     * constants.
     */
    enum class NetWorkType(val value :String) {
        NONE("none"),                //无网络
        WIFI("wifi"),                //wifi网络
        MOBILE_2G("2G"),         //2G移动网络
        MOBILE_2_5G("2.5G"),     //2.5G移动网络
        MOBILE_2_75G("2.75G"),   //2.75G移动网络
        MOBILE_3G("3G"),         //3G移动网络
        MOBILE_3_5G("3.5G"),     //3.5G移动网络
        MOBILE_4G("4G"),         //4G移动网络
        UNKNOWN("unknown");
    }

    /**
     * 获得当前设备的ip地址
     */
    val localIPAddress: String
        get() {


            // Returns the first address, in interface enumeration order, that is IPv4 and not
            // loopback; IPv6 addresses are skipped. If nothing matches, the result is the
            // four-character text "null", not a Kotlin null.
            val enInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enInterfaces.hasMoreElements()) {
                val intf = enInterfaces.nextElement();
                val enAdress = intf.getInetAddresses();
                while (enAdress.hasMoreElements()) {
                    val inet = enAdress.nextElement();
                    if (!inet.isLoopbackAddress() && inet is Inet4Address) {
                        return inet.getHostAddress().toString();
                    }
                }
            }
            return "null";
        }

    /**
     * 获取当前网络类型
     * @return 请查看NetWorkType的枚举类
     */
    val netWorkType: NetWorkType
        get() {
            val mNetWorkType: NetWorkType;
            // A null manager leaves networkInfo null, so the result falls through to NONE.
            val manager = ServiceUtils.getConnectivityManager(BaseApplication.CONTEXT);

            val networkInfo = manager?.getActiveNetworkInfo();
            // NONE means there is no active network or it is reported unavailable; UNKNOWN,
            // further down, means a network exists but cannot be classified.
            if (networkInfo != null && networkInfo.isAvailable()) {
                // 判断是否为WIFI
                var type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    mNetWorkType = NetWorkType.WIFI;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    var subType = networkInfo.getSubtypeName();
                    var networkType = networkInfo.getSubtype();
                    // Classification is by subtype constant. For example, HSDPA and EVDO_A give
                    // MOBILE_3_5G, while EVDO_B and HSPAP give MOBILE_3G, and only LTE gives
                    // MOBILE_4G.
                    when (networkType) {
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_IDEN -> mNetWorkType = NetWorkType.MOBILE_2G;
                        TelephonyManager.NETWORK_TYPE_GPRS -> mNetWorkType = NetWorkType.MOBILE_2_5G;
                        TelephonyManager.NETWORK_TYPE_EDGE -> mNetWorkType = NetWorkType.MOBILE_2_75G;
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                        TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_HSPAP -> mNetWorkType = NetWorkType.MOBILE_3G;
                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSUPA -> mNetWorkType = NetWorkType.MOBILE_3_5G;
                        TelephonyManager.NETWORK_TYPE_LTE -> mNetWorkType =
                                NetWorkType.MOBILE_4G;
                        TelephonyManager.NETWORK_TYPE_UNKNOWN -> mNetWorkType =
                                NetWorkType.UNKNOWN;
                        else ->
                            mNetWorkType = if (subType.equals("TD-SCDMA", true) || subType.equals("WCDMA", true) || subType.equals("CDMA2000", true)) {
                                NetWorkType.MOBILE_3G;
                            } else {
                                NetWorkType.UNKNOWN;
                            }
                    }
                } else {
                    // Active networks that are neither Wi‑Fi nor mobile, such as Ethernet, are
                    // reported as UNKNOWN.
                    mNetWorkType = NetWorkType.UNKNOWN;
                }
            } else {
                mNetWorkType = NetWorkType.NONE;
            }
            return mNetWorkType
        }

    /**
     * 获取SIM卡运营商代码
     */
    val operatorCode: String
        get() {

            var mTelephonyManager = ServiceUtils.getTelephonyManager(BaseApplication.CONTEXT);

            var operator = mTelephonyManager?.simOperator;

            // A missing telephony service or a null operator both yield an empty string.
            operator?.let { return it } ?: return ""

        }

    /**
     * Mac地址
     */
    val wifiMacAddress: String
        get() {

            try {
                var all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (nif in all) {
                    // Only an interface named wlan0, in any letter case, is read; every other
                    // interface is skipped.
                    if (!nif.name.equals("wlan0", true)) {
                        continue
                    } else {
                        var macBytes = nif.hardwareAddress;
                        // A wlan0 with no hardware address returns an empty string at once, unlike
                        // the fixed fallback at the end.
                        if (macBytes == null) {
                            return ""
                        }

                        var res1 = StringBuilder();
                        for (b in macBytes) {
                            // Each byte becomes two uppercase hex digits plus a colon, with
                            // negative bytes taken as unsigned. For example, bytes 0x0A and 0xFF
                            // build "0A:FF:", and the trailing colon is then removed to give
                            // "0A:FF".
                            res1.append(String.format("%02X:", b))
                        }

                        if (res1.length > 0) {
                            res1.deleteCharAt(res1.length - 1);
                        }
                        return res1.toString()
                    }
                }

            } catch (ex: Exception) {
                // The exception is logged and swallowed, so callers get the fixed fallback value
                // instead of an error.
                Logger.debugTagged(TAG, "Get Mac Address Error." + ex.message)
            }
            // Reached when no wlan0 interface exists or the lookup threw.
            return "02:00:00:00:00:00"
        }





    /**
     * gzip压缩,内存中
     */
    fun gzipCompress(data: ByteArray?): ByteArray {

        val bos: ByteArrayOutputStream = ByteArrayOutputStream();
        var gos: GZIPOutputStream? = null;

        try {
            gos = GZIPOutputStream(bos);
            gos.write(data);
            // finish() writes the gzip trailer into bos; without it, toByteArray() would return a
            // stream missing its end. The return value is taken before the finally block closes
            // the streams.
            gos.finish();

            return bos.toByteArray()

        } finally {
            bos.close()
            gos?.close()
        }
    }


    /**
     * gzip解压缩,内存中
     */
    fun gzipDecompress(compressed: ByteArray?): ByteArray {
        var bis: ByteArrayInputStream = ByteArrayInputStream(compressed);
        var gzip: GZIPInputStream? = null;
        try {
            // A stream without a valid gzip header makes this constructor throw an IOException,
            // which propagates to the caller after the finally block runs.
            gzip = GZIPInputStream(bis, 1024);
            val buf = ByteArray(1024);
            var bos = ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1. The output buffer grows to hold the
            // whole decompressed result, so memory use scales with the uncompressed size.
            var n = gzip.read(buf);
            while (n != -1) {
                bos.write(buf, 0, n);
                n = gzip.read(buf);
            }

            return bos.toByteArray()

        } finally {

            bis.close()
            gzip?.close()

        }
    }


    /**
     * 是否存在网络
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        var cm = ServiceUtils.getConnectivityManager(context);
        var networkInfo = cm?.activeNetworkInfo;

        // Requires the active network to be connected, not merely present.
        networkInfo?.let { if (it.isConnected) return true }

        return false
    }


    /**
     * 网络是否处于wifi状态
     */
    fun isNetworkWifi(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        var cm = ServiceUtils.getConnectivityManager(context);

        var networkInfo = cm?.activeNetworkInfo;

        // Looks only at the active network's type, not at whether it is connected.
        networkInfo?.let { if (it.type == ConnectivityManager.TYPE_WIFI) return true }

        return false
    }


    /**
     *只有一个网络
     */
    fun onlyOneNetWork(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        var cm = ServiceUtils.getConnectivityManager(context);

        var info = cm?.allNetworkInfo;

        var num = 0;

        // Counts the connected entries across all networks. For example, Wi‑Fi plus mobile both
        // connected gives 2, which returns false; a null manager gives 0, which also returns
        // false.
        info?.let {
            for (temp in it) {
                if (temp.isConnected) {
                    num++
                }
            }
        }

        return (num == 1)
    }


}
