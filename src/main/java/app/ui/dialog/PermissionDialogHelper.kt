/*
 * Builds and shows a permission request dialog that lists the permissions the app does not yet
 * hold. Each requested permission is checked against the application context. Missing ones are
 * collected, and those among six known permissions also get an icon row. The message comes from
 * the caller if given, otherwise from a per-permission text when exactly one permission is
 * missing, otherwise from a generic text. The result is a non-cancelable CommonAlertDialog whose
 * decline button and close icon both reach the cancel listener.
 */
package app.ui.dialog

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_CALENDAR
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.BaseApplication
import cn.briletia.gumpert.common.R
import cn.briletia.gumpert.common.utils.StringUtils

object PermissionDialogHelper {
    private fun isGranted(permission: String): Boolean {
        // Uses the application context, so the result does not depend on the Activity passed in.
        return ContextCompat.checkSelfPermission(BaseApplication.CONTEXT, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun createPermissionItem(container: LinearLayout, iconResId: Int, name: String): View {
        // The row is inflated against the container to get its layout params but is not attached;
        // the caller adds the returned row.
        val view = LayoutInflater.from(BaseApplication.CONTEXT).inflate(R.layout.view_permission_item, container, false)
        val icon = view.findViewById<ImageView>(R.id.iv_permission_icon)
        val nameTv = view.findViewById<TextView>(R.id.tv_permission_name)
        icon.setImageResource(iconResId)
        nameTv.text = name
        return view
    }

    private fun createItemForPermission(container: LinearLayout, permission: String): View? {
        when (permission) {
            ACCESS_FINE_LOCATION ->
                return createPermissionItem(container,
                    R.drawable.ic_permission_location,
                    "地理定位")
            READ_PHONE_STATE ->
                return createPermissionItem(container,
                    R.drawable.ic_permission_phone,
                    "设备信息")
            CAMERA ->
                return createPermissionItem(container,
                    R.drawable.ic_permission_camera,
                    "相机")
            WRITE_CALENDAR ->
                return createPermissionItem(container,
                    R.drawable.ic_permission_calendar,
                    "日历")
            WRITE_EXTERNAL_STORAGE ->
                return createPermissionItem(container,
                    R.drawable.ic_permission_stroage,
                    "存储空间")
            RECORD_AUDIO ->
                return createPermissionItem(container,
                    R.drawable.ic_permission_mic,
                    "录音")
        }
        // Any other permission gets no row, although it still counts toward the missing list and
        // the choice of message.
        return null
    }

    private fun getPermissionMessage(permission: String): String {
        when (permission) {
            ACCESS_FINE_LOCATION -> return "该功能需要使用您设备的定位服务，请允许我们的权限请求"
            READ_PHONE_STATE -> return "请您允许我们获取您的设备信息，以便于我们识别您的设备"
            CAMERA -> return "该功能需要使用您设备的相机功能，请您允许我们的权限请求"
            WRITE_CALENDAR -> return "该功能需要使用您设备的日历服务，请允许我们的权限请求"
            WRITE_EXTERNAL_STORAGE -> return "我们需要使用存储空间权限，以便于存储您的应用数据"
            RECORD_AUDIO -> return "该功能需要使用您设备的录音功能，请您允许我们的权限请求"
        }
        // Fallback for permissions without their own text. It matches the text used when several
        // permissions are missing.
        return "为给您提供更加优质的服务，需要您开启以下基础权限"
    }

    fun showPermissionDialog(context: Activity, listener: DialogInterface.OnClickListener?,
                                     cancelListener: DialogInterface.OnCancelListener?,
                                     vararg permissions: String) {
        showPermissionDialogWithMessage(context, null, listener, cancelListener, *permissions)
    }

    fun showPermissionDialogWithoutCancel(context: Activity, listener: DialogInterface.OnClickListener?,
            vararg permissions: String) {
        // With a null cancel listener, the decline button only dismisses the dialog.
        showPermissionDialogWithMessage(context, null, listener, null, *permissions)
    }

    fun showPermissionDialogWithMessage(context: Activity, message: String?,
            listener: DialogInterface.OnClickListener?,
            cancelListener: DialogInterface.OnCancelListener?,
            vararg permissions: String) {
        // Inflated with no parent, so the container carries no layout params and the alert adds it
        // filling its custom panel.
        val container = LayoutInflater.from(context).inflate(R.layout.view_permission_item_container, null, false) as LinearLayout
        val tv_message = container.findViewById<TextView>(R.id.tv_message)
        val ll_item_container = container.findViewById<LinearLayout>(R.id.ll_item_container)

        val permissionList = ArrayList<String>()
        for (permission in permissions) {
            // Permissions that are already granted are left out, so a repeated call lists only
            // what is still missing. For example, with CAMERA granted and RECORD_AUDIO denied, the
            // dialog shows one microphone row and the recording text.
            if (!isGranted(permission)) {
                permissionList.add(permission)
                val item = createItemForPermission(ll_item_container, permission)
                if (item != null) {
                    ll_item_container.addView(item)
                }
            }
        }

        var text = message
        if (StringUtils.isEmpty(text)) {
            // With zero missing permissions the size check fails, so the dialog still shows, with
            // the generic text and no rows.
            text = if (permissionList.size == 1) {
                getPermissionMessage(permissionList[0])
            } else {
                "为给您提供更加优质的服务，需要您开启以下基础权限"
            }
        }
        tv_message.text = text

        val dialog = CommonAlertDialog.Builder(context)
                .setView(container)
                .setTitle("权限申请")
                .setPositiveButton("去授权", listener)
                .setNegativeButton("拒绝", CancelForwardingListener(cancelListener))
                .create()
        dialog.setCanceledOnTouchOutside(false)
        // Back presses and outside taps no longer cancel the dialog. The close icon calls cancel()
        // directly, which still reaches the listener set on the next line.
        dialog.setCancelable(false)
        dialog.setOnCancelListener(cancelListener)
        dialog.show()
    }
}
