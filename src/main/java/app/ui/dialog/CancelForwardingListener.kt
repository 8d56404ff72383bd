/*
 * Adapts a cancel listener to a button click listener by passing the clicked dialog on. A null
 * listener makes clicks do nothing.
 */
package app.ui.dialog

import android.content.DialogInterface

/**
 * 将按钮点击转发给取消监听
 */
class CancelForwardingListener(private val listener: DialogInterface.OnCancelListener?) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        if (listener != null) {
            listener.onCancel(di)
        }
    }
}
