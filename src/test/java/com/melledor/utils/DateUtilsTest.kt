/*
 * Pins DateUtils to fixed instants parsed in GMT+8, with the JVM's default zone set to GMT+8
 * before each test and restored after. The label test checks getEnDate's today, tomorrow, weekday,
 * next-week and date forms at their edges. The predicate test sets UTC as the default to show that
 * day and week edges stay at GMT+8 midnight, with weeks starting on Monday. The last test checks
 * publish and message times, ages, and today's midnight.
 */
package com.melledor.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** DateUtils' labels and GMT+8 day and week edges, from a Wednesday 07:00 GMT+8 (still Tuesday in UTC). */
@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {
    /**
     * Captured when the instance is created, before setZone runs, so restoreZone puts back
     * whatever zone the JVM had.
     */
    private val zone = TimeZone.getDefault()
    private val gmt8 = TimeZone.getTimeZone("GMT+8")
    /**
     * Parses in GMT+8 whatever the default zone is, so every instant is the same in every test.
     */
    private fun t(s: String) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = gmt8 }.parse(s)!!.time
    private val wed = t("2023-03-15 07:00")

    @Before fun setZone() = TimeZone.setDefault(gmt8)
    @After fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun enDateLabels() {
        // Maps each instant to its label against the same now.
        val labels = { now: Long, at: List<Long> -> at.map { DateUtils.getEnDate(now, it) } }
        // Labels pair with instants by position: 2023-03-16 00:00 minus 1 ms is still Today, 03-20
        // 00:00 is Next Monday, 03-27 falls beyond next week, and a null time gives an empty
        // string.
        assertEquals(listOf("Today", "Today", "Tomorrow", "Monday", "Sunday", "Next Monday", "Mar 27, Monday", "Mar 12, Sunday", "Dec 31, 2022", ""),
            labels(wed, listOf(t("2023-03-15 00:00"), t("2023-03-16 00:00") - 1, t("2023-03-16 00:00"), t("2023-03-13 00:00"),
                t("2023-03-20 00:00") - 1, t("2023-03-20 00:00"), t("2023-03-27 00:00"), t("2023-03-12 23:59"), t("2022-12-31 12:00"))) + DateUtils.getEnDate(wed, null))
        // a due time kept as the end of its day (getDayEndTime) still belongs to that day
        assertEquals(listOf("Tomorrow", "Next Sunday"), labels(wed, listOf(t("2023-03-16 12:00"), t("2023-03-26 12:00")).map { DateUtils.getDayEndTime(it) }))
        // on a Sunday the week is still the one that began on Monday
        assertEquals(listOf("Monday", "Tomorrow", "Next Tuesday"), labels(t("2023-03-19 12:00"), listOf(t("2023-03-13 00:00"), t("2023-03-20 08:00"), t("2023-03-21 00:00"))))
    }

    @Test
    fun dayAndWeekPredicates() {
        // Overrides the GMT+8 set by setZone; restoreZone still puts back the original zone
        // afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")) // they cut at GMT+8 midnight whatever the device's zone
        val mon = t("2023-03-13 00:00"); val nextMon = t("2023-03-20 00:00"); val sun = t("2023-03-19 12:00")
        // The booleans line up with the calls below in order: midnight minus 1 ms is not today,
        // and the week of Monday 03-13 runs up to, but not including, 03-20 00:00.
        assertEquals(listOf(true, false, true, false, true, true, false, true, true, true, false, true, false),
            listOf(DateUtils.isToday(wed, t("2023-03-15 00:00")), DateUtils.isToday(wed, t("2023-03-15 00:00") - 1),
                DateUtils.isTomorrow(wed, t("2023-03-17 00:00") - 1), DateUtils.isTomorrow(wed, t("2023-03-17 00:00")),
                DateUtils.isTomorrow(t("2022-12-31 23:00"), t("2023-01-01 00:00")),
                DateUtils.isThisWeek(wed, mon), DateUtils.isThisWeek(wed, mon - 1), DateUtils.isThisWeek(wed, nextMon - 1), DateUtils.isThisWeek(sun, mon),
                DateUtils.isNextWeek(wed, nextMon), DateUtils.isNextWeek(wed, nextMon - 1), DateUtils.isNextWeek(sun, t("2023-03-27 00:00") - 1),
                DateUtils.isNextWeek(wed, t("2023-03-27 00:00"))))
    }

    @Test
    fun publishAndMessageTimesAgesAndTodaysMidnight() {
        // Seconds back from wed: below 60, including a time 5 s ahead, give the first label; 60 to
        // 3599 count minutes, and 3600 to 86399 count hours; 757382400 s lands in another year and
        // shows the full date.
        assertEquals(listOf("刚刚", "刚刚", "1分钟前", "59分钟前", "1小时前", "23小时前", "1999-03-15 07:00"),
            listOf(-5L, 59, 60, 3599, 3600, 86399, 757382400).map { DateUtils.getPublishTime(wed, wed - it * 1000) })
        // Built from the current year because a time within this year is shown without its year.
        val midYear = t("${Calendar.getInstance().get(Calendar.YEAR)}-06-15 12:00")
        assertEquals("06-15 12:00", DateUtils.getPublishTime(midYear + 3 * 86400000, midYear))
        // Today's times show the clock time, earlier days this year show month and day, and a
        // previous year shows the full date.
        assertEquals(listOf("00:00", "03-14", "2022-12-31"),
            listOf(t("2023-03-15 00:00"), t("2023-03-15 00:00") - 1, t("2023-01-01 00:00") - 1).map { DateUtils.getMsgTime(wed, it) })
        // Against wed, 2020-11-20 is two years and four months and 2020-03-01 is three full years
        // with no month part; under a year counts months, and a date after now gives zero years.
        assertEquals(listOf("2岁4个月", "3岁", "5个月", "1个月", "0岁"),
            listOf("2020-11-20", "2020-03-01", "2022-10-01", "2023-03-01", "2023-04-01").map { DateUtils.getAge(wed, t("$it 00:00")) })
        val zero = DateUtils.getTodayZeroPointTimestamps()
        // Adding 8 h turns GMT+8 midnight into a whole number of UTC days, so the remainder is 0
        // only at GMT+8 midnight.
        assertEquals(0L, (zero + 8 * 3600000) % 86400000)
        assertTrue(DateUtils.isToday(System.currentTimeMillis(), zero))
    }
}
