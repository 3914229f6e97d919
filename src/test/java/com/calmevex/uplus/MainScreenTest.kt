/*
 * Starts MainActivity for a phone logged in on the ApiServer stub and checks the course screen.
 * Only buy status 1 or 2 lists the three courses. A tapped course opens VRRoomActivity, whose web
 * view loads the room url with more params. The beginner guide shows once per phone and pages
 * through five images. The settings text opens SettingActivity, and Back must be pressed twice to
 * finish.
 */
package com.calmevex.uplus

import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.uplus.stubs.ApiServer
import com.calmevex.uplus.ui.MainActivity
import com.calmevex.uplus.ui.class_.VRRoomActivity
import com.calmevex.uplus.ui.course.CourseFragment
import com.calmevex.uplus.ui.set.SettingActivity
import com.melledor.base.constans.mmkv.MMKVConfig
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// A phone-sized screen: on Robolectric's default 320 px one, 1 dp scaled by AutoSizeUtil's 375 dp
// width is 0 px, which Glide rejects as a corner radius.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = useServer()
    }

    /** Logs phone in (status set on the server unless null), starts MainActivity, waits for the list. */
    private fun main(phone: String, status: Int? = null): MainActivity {
        // With null, no status is set on the stub for this phone.
        status?.let { server.setBuyStatus(phone, it) }
        MMKVConfig.phone = phone
        // A stub-issued token lets the lazy load's requests through.
        MMKVConfig.token = server.issueToken(phone)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tag "CourseFragment" is how MainActivity's course fragment is found.
        val course = main.supportFragmentManager.findFragmentByTag("CourseFragment") as CourseFragment
        // Waits for any value, an empty list included, so statuses with no courses also return
        // here.
        waitFor("the course list") { course.mViewModel.getCourseListLiveData.value != null }
        return main
    }

    /**
     * Measuring and laying out at 1080 by 5000 px binds every row, so
     * findViewHolderForAdapterPosition finds them.
     */
    private fun MainActivity.list(): RecyclerView = findViewById<RecyclerView>(R.id.rv_course).apply {
        measure(0, 0); layout(0, 0, 1080, 5000)
    }

    private fun RecyclerView.text(pos: Int, id: Int) =
        findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun onlyTrialAndFormalAccountsSeeTheCourses() {
        var rv: RecyclerView? = null
        // null uses phone 13800000000; each status s uses 1380000000s, for example status 3 gives
        // 13800000003.
        for (status in listOf(null, 3, 4, 1, 2)) {
            rv = main("1380000000${status ?: 0}", status).list()
            // Statuses 1 and 2 give 3 rows; null, 3 and 4 give none.
            assertEquals("status $status", if (status == 1 || status == 2) 3 else 0, rv.adapter!!.itemCount)
        }
        // rv holds the status 2 list from the last pass, whose rows are checked below.
        rv!!
        assertEquals(listOf("太阳系探索", "人体的奥秘", "海洋世界"), (0..2).map { rv.text(it, R.id.tv_course_cn_name) })
        assertEquals("Ocean World", rv.text(2, R.id.tv_course_en_name))
        assertEquals(listOf("01", "02", "03"), (0..2).map { rv.text(it, R.id.tv_label) })
    }

    @Test
    fun tappingACourseOpensItsClassRoom() {
        val main = main("13800000001", 1)
        // Position 1 is the second course, whose room url ends in courseId=102.
        main.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val url = "https://vr.studyapp.example/room?courseId=102"
        assertEquals(VRRoomActivity::class.java.name, intent.component!!.className)
        assertEquals(url, intent.getStringExtra("url"))
        val room = Robolectric.buildActivity(VRRoomActivity::class.java, intent).setup().get()
        val loaded = shadowOf(room.findViewById<WebView>(R.id.wbView)).lastLoadedUrl
        // The room loads the passed url with "&appMode=3&size=" appended; the size value is not
        // checked.
        assertTrue(loaded, loaded.startsWith("$url&appMode=3&size="))
    }

    @Test
    fun guideShowsOncePerPhoneAndStepsToTheEnd() {
        // The guide sits in CourseFragment's child manager under its class's simple name, as
        // BaseDialogFragment.show adds it.
        fun guide(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("CourseFragment")!!
            .childFragmentManager.findFragmentByTag("BeginnerGuideDialog")
        // The first start for this phone shows the guide and clears isShowGuide.
        val dialog = guide(main("13800000001"))!!
        assertFalse(MMKVConfig.isShowGuide)
        // The same phone again sees no guide, while a different phone sees it, so the flag holds
        // per phone.
        assertNull(guide(main("13800000001")))
        assertNotNull(guide(main("13800000002")))

        val view = dialog.requireView()
        val next = view.findViewById<TextView>(R.id.tv_next)
        // Page 1 is read as first shown; pages 2 to 5 each follow one tap on tv_next.
        val pages = (1..5).map {
            // a second tap on one view within 500 ms (real time) is dropped by setOnClickWithTrigger
            if (it > 1) { Thread.sleep(501); next.performClick() }
            shadowOf(view.findViewById<ImageView>(R.id.iv_guide).drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.bg_guide_detail_01, R.drawable.bg_guide_detail_02, R.drawable.bg_guide_detail_03,
            R.drawable.bg_guide_detail_04, R.drawable.bg_guide_detail_05), pages)
        // On the fifth page tv_next shows its finishing label, and one more tap closes the dialog.
        assertEquals("完成", next.text.toString())
        Thread.sleep(501)
        next.performClick()
        // Idling runs the dismissal's fragment transaction before isAdded is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun settingOpensSettings() {
        val main = main("13800000001")
        main.findViewById<TextView>(R.id.tv_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun backTwiceLeaves() {
        val main = main("13800000001")
        // The first Back only shows a toast and keeps the activity open.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
