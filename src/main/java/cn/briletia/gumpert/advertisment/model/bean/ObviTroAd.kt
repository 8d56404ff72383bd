/*
 * Holds one ad's display content, tracking URL lists and per-ad report flags in a Serializable
 * data class. Its two touch points start at (-999, -999) as SerializablePoint instances, so the
 * whole object can be serialized. Because those properties are read-only, setPoint overwrites
 * their coordinates in place. getImageUrl chooses the image from the single URL or the list.
 */
package cn.briletia.gumpert.advertisment.model.bean

import android.graphics.Point
import cn.briletia.gumpert.common.utils.StringUtils
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

data class ObviTroAd(
    var bid_id: String = "",
    var ad_type: Int = 1,
    var ad_style: Int = 1,
    var thumb_image_url: String = "",
    var image_url: String = "",
    var image_urls: List<String> = emptyList(),
    var url: String = "",
    var h5_src: String = "",
    var title: String = "",
    var desc: String = "",
    var is_show_icon: Int = 1,
    var ad_source_mark: String = "",
    var show_urls: List<String> = emptyList(),
    var click_urls: List<String> = emptyList(),
    var deeplink_url: String = "",
    var deeplink_report: List<String> = emptyList(),
    var deeplink_fail_urls: List<String> = emptyList(),
    var start_download_urls: List<String> = emptyList(),
    var finish_download_urls: List<String> = emptyList(),
    var start_install_urls: List<String> = emptyList(),
    var finish_install_urls: List<String> = emptyList(),
    val downPoint: Point = SerializablePoint(-999, -999),
    val upPoint: Point = SerializablePoint(-999, -999),
    var isShowed: Boolean = false,
    var isClicked: Boolean = false,
    var isDpReported: Boolean = false,
    var isDpFailedReported: Boolean = false
) : Serializable {
    /**
     * For example, an empty image_url with image_urls [a, b] gives a, and if both are empty the
     * result is an empty string.
     */
    fun getImageUrl() =
        if (StringUtils.isNotEmpty(image_url)) image_url else if (image_urls.isNotEmpty()) image_urls[0] else ""

    /**
     * Copies only x and y, so the stored SerializablePoint objects stay in place and the caller's
     * Point objects are not kept.
     */
    fun setPoint(down: Point, up: Point) {
        downPoint.set(down.x, down.y)
        upPoint.set(up.x, up.y)
    }
}

/**
 * The ad's touch points: a Point, which is not Serializable itself, that writes and reads back its
 * x and y, so that the ad can be serialized.
 */
class SerializablePoint(x: Int, y: Int) : Point(x, y), Serializable {
    /**
     * Point's own fields are left out by default serialization, so x and y are written here
     * explicitly, and readObject must read them back in the same order.
     */
    private fun writeObject(out: ObjectOutputStream) {
        out.writeInt(x)
        out.writeInt(y)
    }

    private fun readObject(input: ObjectInputStream) {
        set(input.readInt(), input.readInt())
    }
}
