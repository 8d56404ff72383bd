/*
 * ImageView extensions that load a resource, a bitmap, a file or a URL into the view with Glide.
 * Every one builds the same request: no placeholder or error drawable, centerCrop, and a
 * cross-fade from the old drawable. The file and URL variants first check the name for a ".gif"
 * ending.
 */
package app.image.load

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import java.io.File

fun ImageView.loadResource(resId: Int, width: Int = 0
                           , height: Int = 0) {
    // Glide.with(this) ties the request to this view's lifecycle.
    val requestManager: RequestManager = Glide.with(this)
    // With cross-fade enabled, the previous drawable fades out while the new one fades in.
    val options: DrawableCrossFadeFactory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
    // Resource id 0 is passed for placeholder and error, so no drawable of their own is set for
    // either.
    requestManager.load(resId)
        .placeholder(0)
        .error(0)
        .centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade(options))
        .into(this)
}

/**
 * Builds the same request as loadResource, with the bitmap as the source.
 */
fun ImageView.loadBitmap(bitmap: Bitmap, width: Int = 0
                         , height: Int = 0) {
    val requestManager: RequestManager = Glide.with(this)
    val options: DrawableCrossFadeFactory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
    requestManager.load(bitmap)
        .placeholder(0)
        .error(0)
        .centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade(options))
        .into(this)
}

/**
 * Loads a local file with the same options as loadResource.
 */
fun ImageView.loadFile(file: File, width: Int = 0
                       , height: Int = 0) {
    // The check is case-sensitive and uses the extension only, so "a.GIF" is not treated as a GIF.
    val isGif: Boolean = file.name.endsWith(".gif")

    val requestManager: RequestManager = Glide.with(this)

    if (isGif) {
        requestManager.asGif()
    }

    val options: DrawableCrossFadeFactory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
    requestManager.load(file).placeholder(0)
        .error(0)
        .centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade(options))
        .into(this)
}

/**
 * Loads whatever the url string points to, with the same options as loadResource.
 */
fun ImageView.loadUrl(url: String, width: Int = 0
                      , height: Int = 0) {
    // The check looks only at the end of the string, so "x.gif?v=1" is not treated as a GIF.
    val isGif: Boolean = url.endsWith(".gif")

    val requestManager: RequestManager = Glide.with(this)

    if (isGif) {
        requestManager.asGif()
    }

    val options: DrawableCrossFadeFactory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
    requestManager.load(url).placeholder(0)
        .error(0)
        .centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade(options))
        .into(this)
}
