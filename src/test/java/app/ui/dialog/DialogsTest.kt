/*
 * Drives CommonAlertDialog, BaseDialog and PermissionDialogHelper inside a set-up
 * AppCompatActivity and reads results back through view ids and the window's layout attributes.
 * The private helpers turn a shown dialog into lists of texts, visibilities or window sizes, so
 * one assertion covers several views. Listeners record when they run relative to the dialog
 * closing. The permission test grants CAMERA through the shadow application, which decides which
 * rows appear.
 */
package app.ui.dialog

import android.Manifest.permission.*
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.View
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import cn.briletia.gumpert.common.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The default screen is 320 px wide: dialogs are 256 wide, capped at 224 high.
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private fun act() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private fun Dialog.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    private fun Dialog.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility == View.VISIBLE }
    private fun Dialog.size() = window!!.attributes.let { listOf(it.width, it.height) }

    @Test
    fun alertDialogShowsItsTextsAndListenersRunBeforeClosing() {
        val seen = mutableListOf<String>()
        // Each record joins the tag, the button code and whether the dialog was still showing. For
        // example, "p-1 true" means the positive button (code -1) fired before the dialog closed.
        fun on(tag: String) = DialogInterface.OnClickListener { d, which -> seen += "$tag$which ${(d as Dialog).isShowing}" }
        val dialog = CommonAlertDialog.Builder(act()).setTitle("T").setMessageWithSize("M", 20)
            .setPositiveButton("OK", on("p")).setNegativeButton("No", on("n")).setCancelListener(on("c")).create()
        dialog.show()
        assertEquals(listOf("T", "M", "OK", "No"), dialog.texts(R.id.tv_dialog_title, R.id.dl_message, R.id.dl_button_positive, R.id.dl_button_negative))
        assertEquals(20f, dialog.findViewById<TextView>(R.id.dl_message).textSize)
        // -2 is WRAP_CONTENT, so a short message leaves the height to its content.
        assertEquals(listOf(256, -2), dialog.size())
        // Each click closes the dialog, so it is shown again before the next view is tried.
        for (id in listOf(R.id.dl_button_positive, R.id.dl_button_negative, R.id.close)) {
            dialog.show()
            dialog.findViewById<View>(id).performClick()
            assertFalse(dialog.isShowing)
        }
        // Unlike the two buttons, the close view runs the cancel listener, with code -2, only
        // after the dialog has gone.
        assertEquals(listOf("p-1 true", "n-2 true", "c-2 false"), seen)
    }

    @Test
    fun emptyTextsHideViewsCustomViewReplacesContentTallContentIsCapped() {
        val a = act()
        val custom = View(a)
        val dialog = CommonAlertDialog.Builder(a).setPositiveButton("", null).setView(custom).create()
        dialog.show()
        // An unset message and an empty positive label hide their views. setView hides the content
        // container and shows the custom panel in its place.
        assertEquals(listOf(false, false, true, false, true),
            dialog.shown(R.id.dl_message, R.id.dl_button_positive, R.id.dl_button_negative, R.id.container_content, R.id.customPanel))
        assertSame(dialog.findViewById<View>(R.id.customPanel), custom.parent)
        // Without its setter, the negative button keeps a label of its own.
        assertEquals(listOf("取消"), dialog.texts(R.id.dl_button_negative))
        // -1 is MATCH_PARENT: the custom view is stretched to the panel's height.
        assertEquals(-1, custom.layoutParams.height)

        // a picture scaled to the dialog's width is taller than 224
        val picture = ImageView(a).apply { adjustViewBounds = true; setImageBitmap(Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888)) }
        // At the dialog's 256 px width, the 10 by 100 bitmap scales to 2560 px tall, so the window
        // height is clamped.
        val tall = CommonAlertDialog.Builder(a).setView(picture).create()
        tall.show()
        assertEquals(listOf(256, 224), tall.size())

        // The BaseDialog subclass only supplies its layout id. hideCloseButton is called before
        // show and still holds once the view exists.
        val base = object : BaseDialog(a) { override fun getLayoutId() = R.layout.view_permission_item }
        base.hideCloseButton()
        base.show()
        assertEquals(listOf(false, true), base.shown(R.id.close, R.id.tv_permission_name))
        assertEquals(256, base.size()[0])
    }

    @Test
    fun permissionDialogListsPendingPermissionsAndRefusalCancels() {
        val a = act()
        shadowOf(a.application).grantPermissions(CAMERA)
        var cancels = 0
        // Opens the permission dialog with an optional message and a cancel callback that counts
        // refusals, then returns whichever dialog Robolectric saw created last.
        fun show(vararg permissions: String, message: String? = null): Dialog {
            PermissionDialogHelper.showPermissionDialogWithMessage(a, message, null, { cancels++ }, *permissions)
            return ShadowDialog.getLatestDialog()
        }
        fun Dialog.rows() = findViewById<LinearLayout>(R.id.ll_item_container).let { c ->
            (0 until c.childCount).map { c.getChildAt(it).findViewById<TextView>(R.id.tv_permission_name).text.toString() } }

        // CAMERA was granted above, so only the audio permission gets a row.
        val dialog = show(CAMERA, RECORD_AUDIO)
        assertEquals(listOf("录音"), dialog.rows())
        assertEquals(listOf("权限申请", "去授权", "拒绝"), dialog.texts(R.id.tv_dialog_title, R.id.dl_button_positive, R.id.dl_button_negative))
        assertTrue(dialog.texts(R.id.tv_message)[0].contains("录音功能"))
        // Refusing closes the dialog and calls the cancel callback exactly once.
        dialog.findViewById<View>(R.id.dl_button_negative).performClick()
        assertEquals(listOf(1, false), listOf(cancels, dialog.isShowing))

        // READ_CALENDAR, though not granted, adds no row. With two permissions asked, the default
        // message takes its general opening instead of naming the audio function.
        val two = show(RECORD_AUDIO, READ_CALENDAR)
        assertEquals(listOf("录音"), two.rows())
        assertTrue(two.texts(R.id.tv_message)[0].startsWith("为给您提供"))
        // A message passed in replaces the default text as it is.
        assertEquals(listOf("mine"), show(RECORD_AUDIO, message = "mine").texts(R.id.tv_message))
    }
}
