/*
 * Downloads an APK into the app's external Downloads directory and shows its start, progress and
 * finish in a custom notification. A tap on that notification hands the file to the system
 * installer. downApk is the entry point; on API 26+ it first checks the unknown-sources install
 * permission and, without it, opens the settings page instead of downloading. The singleton keeps
 * shared state (the running job, the RemoteViews, the current callback and the last file path)
 * that the notification receiver reads later, so only one download is tracked at a time. After an
 * install tap, a dynamic receiver waits for a package-added broadcast to report onInstalled.
 */
package cn.briletia.gumpert.advertisment.util.download

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import app.deviceid.download.DownloadApi
import lib.ad.core.base.support.helper.NotificationHelper

import app.device.info.Logger

import cn.briletia.gumpert.advertisment.R
import cn.briletia.gumpert.advertisment.ObviTroManager

import app.coroutine.AppScope

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *@desc： 下载apk文件,并安装apk，兼容8.0安装未知来源应用权限的处理
 */

object DownloadApkUtil {
    /**
     * Only one download is tracked; starting a new one cancels the job that is still active.
     */
    private var job: Job? = null
    /**
     * Created by sendNotify and then reused by updateNotify and finishNotify, which dereference it
     * with !!, so sendNotify must run first in each download.
     */
    private var notifyViews: RemoteViews? = null
    /**
     * Overwritten by every downApk call, so both receivers report to whichever callback was set
     * last.
     */
    private var currentCallBack: DownloadCallBack? = null
    /**
     * Path of the most recent download; the click receiver builds the install intent from it, and
     * the dismiss branch deletes it.
     */
    private var lastFilePath: String = ""
    /**
     * When permission is missing, nothing is queued and the caller must call again after the user
     * grants it; the callback is stored before the check either way.
     */
    fun downApk(downloadUrl: String, callBack: DownloadCallBack?) {
        currentCallBack = callBack
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val b = ObviTroManager.context.packageManager.canRequestPackageInstalls()
            if (b) {
                downloadAPK(downloadUrl, callBack)
            } else {//请求安装未知应用来源的权限
                startInstallPermissionSettingActivity()
            }
        } else {
            downloadAPK(downloadUrl, callBack)
        }
    }

    private fun downloadAPK(
        downloadUrl: String,
        callBack: DownloadCallBack?
    ) {
        if (job?.isActive == true) {
            job?.cancel()
        }
        lastFilePath = "${ObviTroManager.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}/" +
                downloadUrl.substringAfterLast("/")
        Logger.debugTagged("download", lastFilePath)
        // launch returns at once, so onDownloadStarted at the end fires before any network work.
        // onFailed and onDownloadFinished are invoked on the IO dispatcher, not on Main.
        job = AppScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                sendNotify()
            }
            val file = File(lastFilePath)
            // No network, or no file to write to: the caller is told, and nothing is downloaded.
            val response = try {
                file.createNewFile()
                // execute() blocks this IO thread until the response headers arrive; the body is
                // then streamed to disk rather than held in memory.
                DownloadApi.getApi().download(downloadUrl).execute()
            } catch (e: IOException) {
                e.printStackTrace()
                callBack?.onFailed()
                return@launch
            }
            val body = response.body()
            if (response.isSuccessful && body != null) {
                var inputStream: InputStream? = null
                var fileOutPut: OutputStream? = null
                try {
                    inputStream = body.byteStream()
                    fileOutPut = FileOutputStream(file)
                    var curLength = 0L
                    // contentLength is -1 when the server sends no length header.
                    val sumLength = body.contentLength()
                    var lastProgress = 0
                    val buff = ByteArray(8024)
                    var read = inputStream.read(buff)
                    while (read != -1) {
                        fileOutPut.write(buff, 0, read)
                        curLength += read
                        // An unknown (-1) or zero length gives no percentage.
                        val progress = if (sumLength > 0) (100 * curLength / sumLength).toInt() else 0
                        // Redraws only when progress passes the last shown value by more than ten
                        // points, e.g. 0 → 11 → 22, which keeps notification updates sparse.
                        if (progress > lastProgress + 10) {
                            lastProgress = progress
                            withContext(Dispatchers.Main) {
                                updateNotify(progress)
                            }
                        }
                        read = inputStream.read(buff)
                    }
                    // The RemoteViews and the notification are only touched on Main, matching
                    // sendNotify and updateNotify.
                    withContext(Dispatchers.Main) {
                        finishNotify()
                    }
                    callBack?.onDownloadFinished()
                } catch (e: IOException) {
                    // A dropped connection leaves no partial file to install.
                    e.printStackTrace()
                    file.delete()
                    callBack?.onFailed()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    inputStream?.close()
                    fileOutPut?.close()
                }
            } else {
                callBack?.onFailed()
            }
        }
        callBack?.onDownloadStarted()
    }

    /**
     * 下载完成后通知栏显示
     */
    private fun finishNotify() {
        // The broadcast carries the "notification_clicked" action, which
        // DownloadApkBroadcastReceiver turns into an install intent for lastFilePath.
        var intent = Intent(
            ObviTroManager.context,
            DownloadApkBroadcastReceiver::class.java
        )
        intent.action = "notification_clicked"
        intent.putExtra(DownloadApkBroadcastReceiver.KEY_DOWNLOAD_APK, DownloadApkBroadcastReceiver.KEY_DOWNLOAD_APK)
        var pendingIntent = PendingIntent.getBroadcast(ObviTroManager.context, 0, intent, 0)

        // Swaps the progress bar for the finish text on the same RemoteViews, then reposts it with
        // the tap intent attached.
        notifyViews!!.setTextViewText(R.id.tv_custom_notify_finish, "下载完成，请点击进行安装")
        notifyViews!!.setViewVisibility(R.id.pb_custom_notify, View.GONE)
        notifyViews!!.setViewVisibility(R.id.tv_custom_notify_finish, View.VISIBLE)
        NotificationHelper.helper.showNotification(
            ObviTroManager.context,
            "",
            "",
            notifyViews,
            "chat",
            pendingIntent
        )
    }

    /**
     * From API 24 another app can only read the file through a content URI, so FileProvider is
     * used with the authority packageName + ".ObviTroProvider". Earlier versions use a plain file
     * URI. The !! makes a null file throw on the newer path.
     */
    private fun getUriForFile(file: File?): Uri? {
        var uri: Uri?
        //提供适配7.0版本的FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                ObviTroManager.context,
                ObviTroManager.context.packageName + ".ObviTroProvider", file!!
            )
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * Builds fresh RemoteViews for each download and posts them without a tap action, so a tap
     * during the download does nothing.
     */
    private fun sendNotify() {
        notifyViews = RemoteViews(
            ObviTroManager.context.packageName,
            R.layout.view_custom_notify
        )
        notifyViews!!.setViewVisibility(R.id.pb_custom_notify, View.VISIBLE)
        NotificationHelper.helper.showNotification(
            ObviTroManager.context,
            "",
            "",
            notifyViews,
            "chat",
            null
        )
    }

    /**
     * Skips the redraw when NotificationHelper reports that notifications can't be shown; the
     * download loop keeps counting regardless.
     */
    private fun updateNotify(progress: Int) {
        if (NotificationHelper.helper.canShow(ObviTroManager.context)) {
            notifyViews!!.setProgressBar(R.id.pb_custom_notify, 100, progress, false)
            NotificationHelper.helper.showNotification(
                ObviTroManager.context,
                "",
                "",
                notifyViews,
                "chat",
                null
            )
        }
    }

    /**
     * onFailed and onDownloadFinished arrive on an IO thread, while onInstallClicked and
     * onInstalled arrive on the receivers' thread.
     */
    interface DownloadCallBack {
        fun onFailed()
        fun onDownloadStarted()//开始下载
        fun onDownloadFinished()//下载完成
        fun onInstallClicked()
        fun onInstalled()//安装
    }


    /**
     * 进入安装app的权限设置页面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun startInstallPermissionSettingActivity() {
        // Opens the settings page scoped to this package. FLAG_ACTIVITY_NEW_TASK is required when
        // an activity is started from a context that is not an Activity.
        val packageURI = Uri.parse("package:" + ObviTroManager.context.packageName)
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ObviTroManager.context.startActivity(intent)
    }

    /**
     * Returns null when the file is missing, for example after the dismiss branch deleted it.
     * Otherwise it returns an ACTION_VIEW intent typed as an APK for the system installer.
     */
    fun getInstallAppIntent(filePath: String): Intent? {
        var file = File(filePath)
        if (!file.exists()) {
            return null
        }
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = getUriForFile(file)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent
    }

    /**
     * 点击通知栏或通知栏消失
     */
    class DownloadApkBroadcastReceiver : BroadcastReceiver() {
        /**
         * Two actions share this receiver. A tap launches the installer and starts listening for
         * the install; a dismissal cancels the job and removes the file.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val apkId = intent.getIntExtra(KEY_DOWNLOAD_APK, -1)
            if (apkId != -1) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(apkId)
            }

            if ("notification_clicked" == action) {
                //要启动安装进程
                val installAppIntent = getInstallAppIntent(lastFilePath)
                if (installAppIntent != null) {
                    context.startActivity(installAppIntent)
                }
                // The install listener is registered only when a callback exists, because its only
                // output is onInstalled.
                currentCallBack?.also {
                    it.onInstallClicked()
                    registerInstallAppBroadcastReceiver()
                }

            }
            if ("notification_cancelled" == action) {
                //通知被滑动清除
                job?.cancel()
                // Deleting after the cancel discards the partial download, so a later tap finds no
                // file and launches nothing.
                val file = File(lastFilePath)
                if (file.exists()) {
                    file.delete()
                }
            }
        }

        companion object {
            const val KEY_DOWNLOAD_APK = "downloadApk"
        }

    }

    /**
     * Unregisters itself after its first matching broadcast, so each install tap yields at most
     * one onInstalled. A PACKAGE_REPLACED broadcast also unregisters it but reports nothing.
     */
    private val installAppBroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (TextUtils.equals(
                        Intent.ACTION_PACKAGE_ADDED,
                        intent.action
                    ) && currentCallBack != null
                ) {
                    currentCallBack!!.onInstalled()
                }
                ObviTroManager.context.unregisterReceiver(this)
            }
        }

    /**
     * 注册安装app的监听器
     */
    private fun registerInstallAppBroadcastReceiver() {
        val intentFilter =
            IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED) //接收安装广播
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED) //接收替换广播
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package")
        ObviTroManager.context.registerReceiver(installAppBroadcastReceiver, intentFilter)
    }

}
