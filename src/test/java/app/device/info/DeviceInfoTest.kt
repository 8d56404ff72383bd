/*
 * Tests the device-info helpers: digests, file copying and sizing, JSON, display metrics with
 * their cache and fallback, and package queries. Robolectric supplies the context. DisplayUtils
 * caches density in fields, and forgetDensity clears them after every test.
 */
package app.device.info

import android.content.ContextWrapper
import android.content.Intent.*
import android.content.pm.*
import android.graphics.Point
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    /**
     * Files made here are deleted after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun forgetDensity() {
        // -1 marks the values as unread, so the next call reads them again.
        DisplayUtils.density = -1f
        DisplayUtils.densityDpi = -1
    }

    @Test
    fun digestsAreHexOfUtf8TextBytesOrFileAndEmptyOnFailure() {
        val md5 = "900150983cd24fb0d6963f7d28e17f72"
        val file = tmp.newFile().apply { writeText("abc") }
        // Text, its bytes and a file holding it all give the same digest.
        assertEquals(listOf(md5, md5, md5), listOf(DigestUtils.md5("abc"), DigestUtils.md5("abc".toByteArray()), DigestUtils.md5File(file)))
        // Text is hashed as UTF-8, so this one character counts as three bytes.
        assertEquals("aed1dfbc31703955e64806b799b67645", DigestUtils.md5("中"))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtils.sha1("abc"))
        assertEquals(DigestUtils.sha1("abc"), DigestUtils.sha1("abc".toByteArray()))
        // The three results are joined, so each failure must give an empty string.
        assertEquals("", DigestUtils.md5File(File("none")) + DigestUtils.md5(null as ByteArray?) + DigestUtils.sha1(null as ByteArray?))
    }

    @Test
    fun filesCopyWithOverwriteAndProgressListAndMeasure() {
        val src = tmp.newFolder("src")
        val big = File(src, "a").apply { writeBytes(ByteArray(2048)) }
        File(src, "sub").mkdir()
        File(src, "sub/b").writeText("héllo")
        val dst = File(tmp.root, "dst")
        copyFolder(src, dst, false)
        // Only files are listed, not the sub folder, and the copy keeps the folder tree.
        assertEquals(listOf("a", "b"), listFilesRecursively(dst).map { it.name }.sorted())
        assertEquals("héllo", readFileToString(File(dst, "sub/b")))
        // 2048 bytes plus 6 for "héllo", where é takes two bytes in UTF-8.
        assertEquals(2054L, getFolderSize(dst))

        val progress = mutableListOf<Int>()
        // Without overwrite an existing target is left as it is, so this copy reports no progress.
        copyFile(File(dst, "sub/b"), File(dst, "a"), false) { _, p -> progress += p }
        copyFile(big, File(dst, "sub/b"), true) { _, p -> progress += p }
        copyFile(File("none"), File(dst, "c"), true)
        // Only the 2048-byte copy reports progress, at 50 and then 100 percent.
        assertEquals(listOf(50, 100), progress)
        // A missing source leaves c at length 0.
        assertEquals(listOf(2048L, 2048L, 0L), listOf("a", "sub/b", "c").map { File(dst, it).length() })

        // A plain file or a missing path lists nothing.
        assertEquals(0, listFilesRecursively(big).size + listFilesRecursively(File("none")).size)
        assertEquals("", readFileToString(null) + readFileToString(File("none")))
        // Negative sizes show as 0 B. Steps are 1000 by default, so 1500 gives 1.50 KB, and 1024
        // when passed, so 1536 also gives 1.50 KB.
        assertEquals(listOf("0 B", "500 B", "1.50 KB", "2.50 MB", "3.00 GB", "1.50 KB"),
            listOf(-1L, 500L, 1500L, 2_500_000L, 3_000_000_000L).map { formatSize(it) } + formatSize(1536, 1024))
    }

    @Test
    fun jsonReadsWritesAndThrowsOnMalformedInput() {
        // Gson reads an untyped number as a Double, hence 1.0.
        assertEquals(mapOf("a" to 1.0), JsonUtils.fromJson("{\"a\":1}", Map::class.java))
        // The TypeToken keeps List<Int>, so the element stays 1.
        assertEquals(listOf(1), JsonUtils.fromJson<List<Int>>("[1]", object : TypeToken<List<Int>>() {}.type))
        assertEquals("{\"a\":[1]}", JsonUtils.toJson(mapOf("a" to listOf(1))))
        // Malformed JSON throws instead of giving null.
        assertThrows(JsonSyntaxException::class.java) { JsonUtils.fromJson("{", Map::class.java) }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun displayReadsAndCachesDensityAndFallsBack() {
        // Clears the cache in case an earlier read in this process filled it.
        forgetDensity()
        val d = DisplayUtils
        // xhdpi means density 2 and 320 dpi, and 10.7 dp is 21.4 px, which shows as 21.
        assertEquals(listOf(2f, 320, 21), listOf(d.getDensity(app), d.getDensityDpi(app), d.dp2px(app, 10.7f)))
        // 640×940 px divided by density 2 gives 320×470 dp.
        assertEquals(listOf(Point(640, 940), Point(320, 470)), listOf(d.getScreenSize(app), d.getScreenSizeDp(app)))
        assertEquals(listOf(640, 940, 601600), listOf(d.getScreenWidth(app), d.getScreenHeight(app), d.getScreenPixelCount(app)))
        RuntimeEnvironment.setQualifiers("mdpi")
        // Still 2 after the switch to mdpi, because the first read is cached.
        assertEquals(2f, d.getDensity(app))

        forgetDensity()
        val none = object : ContextWrapper(app) { override fun getSystemService(name: String): Any? = null }
        // Without system services the fallbacks 1.5 and 160 are returned but not cached, so the
        // fields stay -1.
        assertEquals(listOf(1.5f, 160, -1f, -1), listOf(d.getDensity(none), d.getDensityDpi(none), d.density, d.densityDpi))
        // 800 / 1.5 is 533.3, which shows as 534 dp.
        assertEquals(listOf(Point(480, 800), Point(320, 534)), listOf(d.getScreenSize(none), d.getScreenSizeDp(none)))
        assertEquals(listOf(481, 801, 384000), listOf(d.getScreenWidth(none), d.getScreenHeight(none), d.getScreenPixelCount(none)))
    }

    @Test
    fun packageInfoComesFromThePackageManager() {
        val p = PackageUtils
        val me = app.packageName
        // "sys" is installed with its APK under /system/app, and it is the only package expected
        // to count as a system app.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "sys"
            applicationInfo = ApplicationInfo().apply { packageName = "sys"; sourceDir = "/system/app/Sys.apk" }
        })
        // An unknown package's version code is -1.
        assertEquals(listOf("1.0", 1, -1), listOf(p.getVersionName(app), p.getVersionCode(app), p.getPackageVersionCode(app, "no")))
        assertEquals("0".repeat(32), p.getMetaDataString(app, "com.amap.api.v2.apikey"))
        // Both lookups must give null for the ?: chain to end in null.
        assertNull(p.getMetaDataString(app, "no") ?: p.getMetaDataBundle(app, null))
        assertEquals(listOf(true, false, false), listOf(me, "no", null).map { p.isPackageInstalled(app, it) })
        assertEquals(listOf(true, false, false), listOf("sys", me, "no").map { p.isSystemApp(app, it) })
        val launch = p.getLaunchIntent(app, me)!!
        assertEquals("cn.briletia.gumpert.blacklord.ui.main.MainActivity", launch.component!!.className)
        assertEquals(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, launch.flags)
        // "sys" has no launcher activity, so it has no launch intent.
        assertNull(p.getLaunchIntent(app, "sys"))
    }
}
