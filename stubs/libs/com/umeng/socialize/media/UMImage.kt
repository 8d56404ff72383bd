// Stand-in for the Umeng share SDK (not served here): an image to share, from a URL, a bitmap or a file.
package com.umeng.socialize.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

class UMImage private constructor(
    val context: Context,
    val imageStyle: Int,
    private val url: String?,
    private val bitmap: Bitmap?,
    private val file: File?
) : UMediaObject {

    constructor(context: Context, url: String) : this(context, URL_IMAGE, url, null, null)

    constructor(context: Context, bitmap: Bitmap) : this(context, RES_IMAGE, null, bitmap, null)

    constructor(context: Context, file: File) : this(context, FILE_IMAGE, null, null, file)

    fun asUrlImage(): String = checkNotNull(url) { "not a URL image" }

    fun asBitmap(): Bitmap = bitmap ?: file?.let { BitmapFactory.decodeFile(it.path) } ?: error("no bitmap for this image")

    fun asFileImage(): File = checkNotNull(file) { "not a file image" }

    companion object {
        const val URL_IMAGE = 1
        const val RES_IMAGE = 2
        const val FILE_IMAGE = 3
    }
}
