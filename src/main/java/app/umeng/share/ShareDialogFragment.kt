/*
 * Shows a translucent dialog that sends a prepared ShareAction to one of two platforms and
 * previews its image. The action is held only in memory, so an instance the system recreates gets
 * null; onCreate then dismisses it, and bindViews leaves the views without listeners. The normal
 * order is onCreate setting the style, then onCreateDialog building the dimmed window, then
 * onCreateView inflating the layout and wiring the buttons.
 */
package app.umeng.share

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.image.load.loadBitmap
import app.image.load.loadFile
import app.image.load.loadUrl
import cn.briletia.gumpert.umeng.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

internal class ShareDialogFragment constructor(private val shareAction: ShareAction?) : DialogFragment() {

    /**
     * The one the system uses to recreate the dialog after a rotation or a process restore. The
     * share went with the old screen, so such a dialog closes itself.
     */
    constructor() : this(null)

    private fun bindViews(view: View) {
        // With no action there is nothing to share or preview, so no listener is set.
        val shareAction = shareAction ?: return
        view.findViewById<View>(R.id.wx_friends_container).setOnClickListener {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN)
            shareAction.share()
            dismiss()
        }

        view.findViewById<View>(R.id.wx_circle_container).setOnClickListener {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            shareAction.share()
            dismiss()
        }

        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        val imagePreview = view.findViewById<ImageView>(R.id.iv_share_image)
        val uMediaObject = shareAction.shareContent.mMedia
        // Only image media gets a preview, and its style picks the loader; a style matching no
        // branch loads nothing but still shows the view.
        if (uMediaObject is UMImage) {
            when (uMediaObject.imageStyle) {
                UMImage.URL_IMAGE -> imagePreview.loadUrl(uMediaObject.asUrlImage())
                UMImage.RES_IMAGE -> imagePreview.loadBitmap(uMediaObject.asBitmap())
                UMImage.FILE_IMAGE -> imagePreview.loadFile(uMediaObject.asFileImage())
            }
            imagePreview.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shareAction == null) dismissAllowingStateLoss()
        // This must come before onCreateDialog builds the dialog, and onCreate runs before it.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_share, container)
        bindViews(view)
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = dialog.window!!.attributes
        lp.dimAmount = 0.8f
        // Writing the attributes back applies the 0.8 dim amount to the window.
        dialog.window!!.attributes = lp
        // Touches outside do not close the dialog; the close button or a share click does.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
