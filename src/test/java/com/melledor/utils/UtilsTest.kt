/*
 * Calls the utility objects directly and checks them against Robolectric's shadows: files,
 * clipboard, resources, bitmaps, Gson, timing, activities, network, started intents and a
 * FileProvider URI. Each test builds its own files under the cache directory or its own shadow
 * state. The application from Utils.getApplication() and SpendTimeUtil's running total outlive a
 * single test, which is why the timing test measures against the total it found.
 */
package com.melledor.utils

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.Uri
import android.os.Looper
import android.os.Process
import androidx.core.os.bundleOf
import com.calmevex.uplus.R
import com.calmevex.uplus.forgetFileProviderRoots
import com.calmevex.uplus.ui.h5.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.time.Duration

/** The utility calls that no screen makes, through the real classes in the app's sandbox. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * Read on each use rather than once when the test class is built.
     */
    private val app get() = Utils.getApplication()

    /**
     * A data class, so that assertEquals compares the fields after a JSON round trip.
     */
    private data class Lesson(val name: String, val minutes: Int)

    @Test
    fun filesAreWrittenReadMeasuredFoundAndDeleted() {
        val dir = File(app.cacheDir, "tree").apply { File(this, "sub").mkdirs() }
        assertTrue(FileUtil.writeFile(File(dir, "a.txt"), "abc".toByteArray()))
        assertTrue(FileUtil.writeFile(File(dir, "sub/b.txt"), "hello".toByteArray()))
        // The "none" folder is never made, so writeFile returns false instead of throwing.
        assertFalse(FileUtil.writeFile(File(dir, "none/c.txt"), byteArrayOf(1)))
        assertEquals("abc", String(FileUtil.readBinaryStream(File(dir, "a.txt").inputStream(), 0)))
        // a stream that breaks off partway gives an error, not its first bytes as if they were all
        val dropped = object : InputStream() { var n = 0; override fun read() = if (n++ < 3) 'a'.code else throw IOException("reset") }
        assertThrows(IOException::class.java) { FileUtil.readBinaryStream(dropped, 0) }
        // 3 bytes of "abc" plus 5 of "hello" in sub: the size counts nested folders.
        assertEquals(8L, dir.getFolderSize())
        assertEquals("a.txt", dir.findFileByName("a.txt")?.name)
        // b.txt lies in sub, so findFileByName does not look below the top folder.
        assertNull(dir.findFileByName("b.txt"))
        // Only the last extension goes: "a.b.txt" gives "a.b", ".cfg" gives "" and "abc" with no
        // dot stays whole.
        assertEquals(listOf("a.b", "", "abc"), listOf("a.b.txt", ".cfg", "abc").map { FileUtil.getFileNameNoEx(it) })
        // deleteFile refuses a directory, and deleteDir then removes the non-empty tree.
        assertFalse(dir.deleteFile())
        assertTrue(dir.deleteDir())
        assertFalse(dir.exists())
    }

    @Test
    fun sizesGetTheirUnit() {
        // Units step by 1024: 1536 / 1024 = 1.5K, 1310720 / 1048576 = 1.25M and 3 shl 30 is 3.0G,
        // while 1023 stays in bytes.
        assertEquals(listOf("1023B", "1.0K", "1.5K", "1.25M", "3.0G"), listOf(1023L, 1024, 1536, 1310720, 3L shl 30).map { Utils.getChangeSize(it) })
    }

    @Test
    fun copyPutsTheTextOnTheClipboard() {
        assertTrue(ClipboardUtil.copy("U+ 0815"))
        assertEquals("U+ 0815", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun resourcesAreFoundByName() {
        assertEquals(R.layout.activity_login, ResourceUtil.getLayoutId("activity_login"))
        assertEquals(R.drawable.bg_guide_detail_01, ResourceUtil.getDrawableId("bg_guide_detail_01"))
        assertTrue(ResourceUtil.getDrawable("bg_guide_detail_01").intrinsicWidth > 0)
        assertEquals("U+ 课堂", ResourceUtil.getString("app_name"))
        // An unknown name gives 0, as Resources.getIdentifier does.
        assertEquals(0, ResourceUtil.getStringId("no_such_string"))
    }

    @Test
    fun bitmapsAreSquaredCompressedAndEncoded() {
        val wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // A 400×300 source comes back as a 200×200 square.
        val square = BitmapUtil.centerSquareScaleBitmap(wide, 200)
        assertEquals(listOf(200, 200), listOf(square.width, square.height))
        // 301 is more than the 300-pixel short side, so the same bitmap object comes back.
        assertSame(wide, BitmapUtil.centerSquareScaleBitmap(wide, 301))
        // immutable (decoded) sources that need no scaling or no cropping: neither the caller's bitmap nor the square is recycled
        val photos = listOf(200 to 200, 200 to 300, 300 to 300).map { (w, h) -> Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false) }
        assertEquals(List(3) { "200x200 false false" }, photos.map { p -> BitmapUtil.centerSquareScaleBitmap(p, 200).let { "${it.width}x${it.height} ${p.isRecycled} ${it.isRecycled}" } })
        // compressImage keeps the 400×300 dimensions.
        assertEquals(listOf(400, 300), BitmapUtil.compressImage(wide).let { listOf(it.width, it.height) })
        val jpeg = BitmapUtil.bmpToByteArray(wide, true)
        // 0xFF 0xD8 as signed bytes is the JPEG start-of-image marker.
        assertEquals(listOf<Byte>(-1, -40), jpeg.take(2))
        // Passing true recycles the source, so this comes after every other use of wide.
        assertTrue(wide.isRecycled)
    }

    @Test
    fun bitmapsAreSavedToTheAlbumOnlyWhenWritten() {
        val bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val storage = File(app.cacheDir, "sdcard")
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath()) // not there yet, so the album folder can't be made
        // It returns null and sends no broadcast when the album folder can't be made.
        assertNull(BitmapUtil.saveBitmapToAlbum(app, bm, "shot"))
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
        storage.mkdirs()
        assertSame(bm, BitmapUtil.saveBitmapToAlbum(app, bm, "shot"))
        // single() also checks that exactly one broadcast was sent.
        assertEquals(Uri.fromFile(File(storage, "Hippo/shot.png")), shadowOf(app).broadcastIntents.single().data)
        assertTrue(File(storage, "Hippo/shot.png").length() > 0)
    }

    @Test
    fun jsonRoundTrips() {
        val lessons = listOf(Lesson("VR", 45), Lesson("Art", 30))
        // The reified type keeps Lesson as the element type, so the list compares equal.
        assertEquals(lessons, lessons.toJson().parseJsonByType<List<Lesson>>())
        assertEquals(lessons[0], lessons[0].toJson().parseJson(Lesson::class.java))
    }

    @Test
    fun spendTimeAddsUpStartToPauseSpans() {
        val looper = shadowOf(Looper.getMainLooper())
        // The total persists between tests, so the check is relative to it.
        val before = SpendTimeUtil.spendTime
        SpendTimeUtil.start(); looper.idleFor(Duration.ofSeconds(1)); SpendTimeUtil.pause()
        looper.idleFor(Duration.ofSeconds(5))
        SpendTimeUtil.start(); looper.idleFor(Duration.ofSeconds(2)); SpendTimeUtil.pause()
        // Only the 1 s and 2 s spans count, not the 5 s between pause and start: before + 3000 ms.
        // This holds only because the spans are timed on the clock that idleFor advances.
        assertEquals(before + 3000, SpendTimeUtil.spendTime)
    }

    @Test
    fun topActivityFollowsOpeningAndClosing() {
        val web = Intent(app, WebActivity::class.java).putExtra("url", "about:blank")
        val first = Robolectric.buildActivity(WebActivity::class.java, web).setup()
        assertSame(first.get(), ActivityManager.getTopActivity())
        val second = Robolectric.buildActivity(WebActivity::class.java, web).setup()
        assertSame(second.get(), ActivityManager.getTopActivity())
        second.pause().stop().destroy()
        // Destroying the newer activity makes the older one top again.
        assertSame(first.get(), ActivityManager.getTopActivity())
        first.pause().stop().destroy()
    }

    @Test
    fun networkStateFollowsTheActiveNetwork() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Replaces the active network's capabilities with one transport and the given
        // capabilities.
        fun use(transport: Int, vararg caps: Int) = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { n -> shadowOf(n).addTransportType(transport); caps.forEach { shadowOf(n).addCapability(it) } })
        // Joins the three NetworkUtils answers with the network label that deviceInfo carries
        // after its fixed prefix, up to the next comma.
        val state = { "${NetworkUtils.getNetworkState()} ${NetworkUtils.isWifiConnected()} ${NetworkUtils.isNetworkConnected()} " + DeviceUtil.deviceInfo.substringAfter("当前使用网络：").substringBefore(",") }
        use(TRANSPORT_WIFI, NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED)
        assertEquals("WIFI true true WIFI", state())
        use(TRANSPORT_CELLULAR, NET_CAPABILITY_INTERNET)
        // Cellular with INTERNET but without VALIDATED still reports MOBILE, yet
        // isNetworkConnected is false.
        assertEquals("MOBILE false false 手机网络", state())
        shadowOf(cm).setDefaultNetworkActive(false)
        assertEquals("NONE false false 无网络", state())
        // The Android part is the release and the SDK level joined by an underscore.
        assertTrue(DeviceUtil.deviceInfo.startsWith("APP版本：1.0.0, Android版本：15_35, "))
    }

    @Test
    fun startActivityHelpersCarryExtrasAndFlags() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Prints the activity's short class name, the flags and the two extras that the helpers
        // may set.
        fun Intent.text() = "${component!!.shortClassName} flags=$flags url=${getStringExtra("url")} title=${getStringExtra("title")}"
        activity.startActivity<WebActivity>(bundleOf("url" to "about:blank"), Intent.FLAG_ACTIVITY_CLEAR_TOP)
        shadowOf(activity).nextStartedActivityForResult.run {
            // -1 is the request code that the shadow records for a plain startActivity.
            assertEquals("-1 .ui.h5.WebActivity flags=${Intent.FLAG_ACTIVITY_CLEAR_TOP} url=about:blank title=null", "$requestCode ${intent.text()}")
        }
        activity.startActivityForResult<WebActivity>(7, bundleOf("title" to "U+"))
        // With no flag passed, the flags stay 0.
        shadowOf(activity).nextStartedActivityForResult.run { assertEquals("7 .ui.h5.WebActivity flags=0 url=null title=U+", "$requestCode ${intent.text()}") }
        // From the application the start is recorded by the application shadow, with the flag
        // passed by name and no extras.
        app.startActivity<WebActivity>(flag = Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals(".ui.h5.WebActivity flags=${Intent.FLAG_ACTIVITY_NEW_TASK} url=null title=null", shadowOf(app).nextStartedActivity.text())
    }

    @Test
    fun installApkOffersTheApkThroughTheAppsOwnProvider() {
        forgetFileProviderRoots()
        val apk = File(app.cacheDir, "u.apk").apply { writeText("apk") }
        PackageUtils.installApk(app, apk)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The cache file is offered as a content URI under the app's fileProvider authority rather
        // than as a file URI.
        assertEquals("content://com.calmevex.uplus.fileProvider/cache/u.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)
        // Exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        // Reading through the content resolver gives back the file's text, so the URI resolves to
        // the real file.
        assertEquals("apk", app.contentResolver.openInputStream(intent.data!!)!!.reader().readText())
        // installApk also kills the app's own process, which ShadowProcess only records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
