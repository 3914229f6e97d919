/*
 * Turns epoch-millisecond timestamps into display strings and into day or week tests, all as
 * stateless functions on the companion object. The week helpers (getEnDate, isThisWeek,
 * isNextWeek, isAfterNextWeek) share one computation. It reads now in GMT+8 and steps a Sunday
 * back to Saturday. It then moves to that week's Monday at 00:00:00.000, adds 6 days to reach this
 * Sunday's last millisecond, and adds 7 more to reach next Sunday's. getEnDate chains the today,
 * tomorrow and week bounds into one label, and getMsgTime builds on isToday. Some helpers work in
 * GMT+8, and others work in the device's default time zone.
 */
package com.melledor.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Description: 时间工具类
 */
class DateUtils {
    /**
     * Keeping every helper in the companion object lets callers write DateUtils.getTimeStr(...)
     * and the like without an instance, and nothing here keeps state between calls.
     */
    companion object {
        /**
         * 时间戳转字符串
         *
         * @param time
         * @param pattern
         * @return
         */
        fun getTimeStr(
            time: Long,
            pattern: String
        ): String {
            // A new SimpleDateFormat is built on each call, using the default locale and the JVM
            // default time zone, so the same timestamp prints differently on devices set to
            // different zones.
            val date = Date(time)
            val formatter = SimpleDateFormat(pattern, Locale.getDefault())
            return formatter.format(date)
        }


        /**
         * Only the year and month fields, read in the default time zone, decide the result.
         * Example: birth month index 2 of year Y and now month index 0 of year Y+3 give age 3 and
         * month -2, and the borrow below turns these into "2岁10个月".
         */
        fun getAge(
            curTimeStamp: Long,
            birthDay: Long
        ): String {
            val birthDate: Date = Date(birthDay)
            val cal = Calendar.getInstance()
            cal.timeInMillis = curTimeStamp
            // The comparison is in raw milliseconds, so a birth even one millisecond after
            // curTimeStamp ends here.
            if (cal.timeInMillis < birthDay) { //出生日期晚于当前时间，无法计算
                return "0岁"

            }
            val yearNow: Int = cal.get(Calendar.YEAR) //当前年份
            val monthNow: Int = cal.get(Calendar.MONTH) //当前月份
            val dayOfMonthNow: Int = cal.get(Calendar.DAY_OF_MONTH) //当前日期
            // The same Calendar is reused for the birth fields, so the current fields must be read
            // before this line.
            cal.time = birthDate
            val yearBirth: Int = cal.get(Calendar.YEAR)
            val monthBirth: Int = cal.get(Calendar.MONTH)
            val dayOfMonthBirth: Int = cal.get(Calendar.DAY_OF_MONTH)
            var age: Int = yearNow - yearBirth //计算整岁数
            var month: Int = monthNow - monthBirth
            // A negative month means this year's birth month is still ahead, so 12 months are
            // borrowed from the year count, which leaves month between 1 and 11.
            if (month < 0) {
                month = 12 - monthBirth + monthNow
                age--
            }
            if (month >= 12) {
                month -= 12
                age++
            }
            // Under one year, a zero month count (same year and same month as the birth) is shown
            // as "1个月" instead of 0. Whole years with no extra months drop the month part.
            return when {
                age == 0 && month == 0 -> "1个月"
                age == 0 && month >= 0 -> "${month}个月"
                age >= 0 && month == 0 -> "${age}岁"
                else -> "${age}岁${month}个月"
            }
        }

        /**
         * 将任务日期转换为英文形式：
         * 例如 Today、Tomorrow、Dec 15, 2022、Dec 4, Sunday、Sunday、Next Sunday
         *
         * @param now 时间戳
         * @param target 任务的时间戳
         * @return
         */
        fun getEnDate(
            now: Long,
            target: Long?
        ): String {
            // A null target yields an empty label. The checks below run in order and the first
            // match wins. The GMT+8 day of now gives "Today", and the next 86400000 ms give
            // "Tomorrow". Anything before this Monday gives month and day plus the year or the
            // weekday. What is left through this Sunday, past days included, gives the bare
            // weekday. Anything through next Sunday gives "Next" plus the weekday, and later dates
            // give month, day and weekday.
            if (target == null) return ""
            val calendarCurrent = Calendar.getInstance() //分周
            calendarCurrent.setTime(Date(now))
            // setTime comes before setTimeZone, so the instant stays fixed and only the fields
            // read later are computed in GMT+8.
            calendarCurrent.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            val calendarTarget = Calendar.getInstance() /* 目标日历 */
            calendarTarget.setTime(Date(target))
            calendarTarget.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            val yearCurrent = calendarCurrent.get(Calendar.YEAR)
            val yearTarget = calendarTarget.get(Calendar.YEAR)
            // From here calendarCurrent is moved step by step through today's start, today's end
            // and then the week bounds, so the order of these blocks matters.
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 0)
            calendarCurrent.set(Calendar.MINUTE, 0)
            calendarCurrent.set(Calendar.SECOND, 0)
            calendarCurrent.set(Calendar.MILLISECOND, 0)
            val todayStartTimeStamp: Long =
                calendarCurrent.getTimeInMillis() // 得到当天凌晨的时间戳
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 23)
            calendarCurrent.set(Calendar.MINUTE, 59)
            calendarCurrent.set(Calendar.SECOND, 59)
            calendarCurrent.set(Calendar.MILLISECOND, 999)
            val todayEndTimeStamp: Long = calendarCurrent.getTimeInMillis() // 得到当天最后的时间戳
            //日历 Calendar.DAY_OF_WEEK  周日是 1  周六是 7
            if (calendarCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) calendarCurrent.add(
                Calendar.DATE,
                -1
            )
            // Because a Sunday was stepped back to Saturday, Sunday counts as the last day of its
            // week. mondayPlus is MONDAY (2) minus the day of week: Wednesday (4) gives -2 and
            // Saturday (7) gives -5, and both land on that week's Monday.
            calendarCurrent.setFirstDayOfWeek(Calendar.MONDAY) //设置周一为一周开始
            //获取本周头部
            val mondayPlus =
                calendarCurrent.getFirstDayOfWeek() - calendarCurrent.get(Calendar.DAY_OF_WEEK)
            calendarCurrent.add(Calendar.DATE, mondayPlus)
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 0)
            calendarCurrent.set(Calendar.MINUTE, 0)
            calendarCurrent.set(Calendar.SECOND, 0)
            calendarCurrent.set(Calendar.MILLISECOND, 0)
            val curWeekStartTime: Long = calendarCurrent.getTimeInMillis() // 得到当前周头部的时间戳

            //获取本周尾部
            calendarCurrent.add(Calendar.DATE, 6)
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 23)
            calendarCurrent.set(Calendar.MINUTE, 59)
            calendarCurrent.set(Calendar.SECOND, 59)
            calendarCurrent.set(Calendar.MILLISECOND, 999)
            val curWeekEndTime: Long = calendarCurrent.getTimeInMillis() // 得到当前周尾部的时间戳
            //获取下周尾部
            calendarCurrent.add(Calendar.DATE, 7)
            // Adding 7 days keeps the 23:59:59.999 time already set, so this is the last
            // millisecond of next Sunday.
            val nextWeekEndTime: Long = calendarCurrent.getTimeInMillis() // 得到下周尾部的时间戳


            //判断当前时间
            if (todayStartTimeStamp <= target && todayEndTimeStamp >= target) return "Today"
            else if (target > todayEndTimeStamp && target <= todayEndTimeStamp + 86400000) return "Tomorrow"
            else if (target < curWeekStartTime) {
                // Only the target's year compared with now's year decides whether the year is
                // printed. A target earlier in the current year shows the weekday instead.
                return if (yearCurrent > yearTarget) { //早于今年时带上年份
                    SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(
                        Date(
                            target
                        )
                    )
                } else SimpleDateFormat(
                    "MMM d, EEEE", Locale.ENGLISH
                ).format(Date(target))
            } else if (target <= curWeekEndTime) {
                // This branch is reached by any target from this Monday through this Sunday that
                // is neither today nor tomorrow, so a day already past in this week also gets just
                // its weekday name.
                return SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date(target))
            } else if (target <= nextWeekEndTime) {
                // Through the last millisecond of next Sunday, as isNextWeek counts it.
                return "Next ${SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date(target))}"
            } else { //超出下周返回月份、日号，周几
                // Dates beyond next Sunday get month, day and weekday but no year, even when they
                // fall in a later year.
                return SimpleDateFormat(
                    "MMM d, EEEE", Locale.ENGLISH
                ).format(Date(target))
            }
        }

        /**
         * 判断时间是否是本周
         *
         * @param target 判断的时间
         * @return
         */
        fun isThisWeek(now: Long, target: Long?): Boolean {
            // Returns true when target lies in now's Monday 00:00:00.000 to Sunday 23:59:59.999
            // week, computed in GMT+8 as in getEnDate, with both bounds inclusive. A null target
            // gives false.
            if (target == null) return false
            var calendarCurrent = Calendar.getInstance() //分周
            calendarCurrent.setTime(Date(now))
            calendarCurrent.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            val calendarTarget = Calendar.getInstance() /* 目标日历 */
            calendarTarget.setTime(Date(target))
            calendarTarget.setTimeZone(TimeZone.getTimeZone("GMT+8"))

            //日历 Calendar.DAY_OF_WEEK  周日是 1  周六是 7
            if (calendarCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) calendarCurrent.add(
                Calendar.DATE,
                -1
            )
            calendarCurrent.setFirstDayOfWeek(Calendar.MONDAY) //设置周一为一周开始
            //获取本周头部
            val mondayPlus =
                calendarCurrent.getFirstDayOfWeek() - calendarCurrent.get(Calendar.DAY_OF_WEEK)
            calendarCurrent.add(Calendar.DATE, mondayPlus)
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 0)
            calendarCurrent.set(Calendar.MINUTE, 0)
            calendarCurrent.set(Calendar.SECOND, 0)
            calendarCurrent.set(Calendar.MILLISECOND, 0)
            val curWeekStartTime: Long = calendarCurrent.getTimeInMillis() // 得到当前周头部的时间戳

            //获取本周尾部
            calendarCurrent.add(Calendar.DATE, 6)
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 23)
            calendarCurrent.set(Calendar.MINUTE, 59)
            calendarCurrent.set(Calendar.SECOND, 59)
            calendarCurrent.set(Calendar.MILLISECOND, 999)
            val curWeekEndTime: Long = calendarCurrent.getTimeInMillis() // 得到当前周尾部的时间戳
            return curWeekStartTime <= target && curWeekEndTime >= target
        }

        /**
         * 判断时间是否是下一周
         *
         * @param target 判断的时间
         * @return
         */
        fun isNextWeek(now: Long, target: Long?): Boolean {
            // Returns true only for targets after this Sunday's last millisecond and up to next
            // Sunday's. Together with isThisWeek and isAfterNextWeek, it splits everything from
            // this Monday onward into three disjoint ranges.
            if (target == null) return false
            val calendarCurrent = Calendar.getInstance() //分周
            calendarCurrent.setTime(Date(now))
            calendarCurrent.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            val calendarTarget = Calendar.getInstance() /* 目标日历 */
            calendarTarget.setTime(Date(target))
            calendarTarget.setTimeZone(TimeZone.getTimeZone("GMT+8"))

            //日历 Calendar.DAY_OF_WEEK  周日是 1  周六是 7
            if (calendarCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) calendarCurrent.add(
                Calendar.DATE,
                -1
            )
            calendarCurrent.setFirstDayOfWeek(Calendar.MONDAY) //设置周一为一周开始
            //获取本周头部
            val mondayPlus =
                calendarCurrent.getFirstDayOfWeek() - calendarCurrent.get(Calendar.DAY_OF_WEEK)
            calendarCurrent.add(Calendar.DATE, mondayPlus)
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 0)
            calendarCurrent.set(Calendar.MINUTE, 0)
            calendarCurrent.set(Calendar.SECOND, 0)
            calendarCurrent.set(Calendar.MILLISECOND, 0)
            val curWeekStartTime: Long = calendarCurrent.getTimeInMillis() // 得到当前周头部的时间戳

            //获取本周尾部
            calendarCurrent.add(Calendar.DATE, 6)
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 23)
            calendarCurrent.set(Calendar.MINUTE, 59)
            calendarCurrent.set(Calendar.SECOND, 59)
            calendarCurrent.set(Calendar.MILLISECOND, 999)
            val curWeekEndTime: Long = calendarCurrent.getTimeInMillis() // 得到当前周尾部的时间戳
            //获取下周尾部
            calendarCurrent.add(Calendar.DATE, 7)
            val nextWeekEndTime: Long = calendarCurrent.getTimeInMillis() // 得到下周尾部的时间戳
            return target > curWeekEndTime && target <= nextWeekEndTime
        }


        /**
         * 判断时间是否是明天
         *
         * @param target 判断的时间戳
         * @return
         */
        fun isTomorrow(curTimeStamp: Long, target: Long?): Boolean {
            // Adds one calendar day to now in GMT+8, then compares year, month and day of year
            // with target. add rolls over month and year ends, so the last day of a year is
            // followed by the first day of the next. Only the calendar day counts, not a 24-hour
            // distance.
            if (target == null) return false
            var calendarCurrent = Calendar.getInstance() //分周
            calendarCurrent.setTime(Date(curTimeStamp))
            calendarCurrent.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            val calendarTarget = Calendar.getInstance() /* 目标日历 */
            calendarTarget.setTime(Date(target))
            calendarTarget.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            calendarCurrent.add(Calendar.DAY_OF_YEAR, 1)
            return calendarCurrent.get(Calendar.YEAR) == calendarTarget.get(Calendar.YEAR) && calendarCurrent.get(
                Calendar.MONTH
            ) == calendarTarget.get(Calendar.MONTH) && calendarCurrent.get(Calendar.DAY_OF_YEAR) == calendarTarget.get(
                Calendar.DAY_OF_YEAR
            )
        }

        /**
         * 判断时间是否是今天
         *
         * @param target 判断的时间戳
         * @return
         */
        fun isToday(curTimeStamp: Long, target: Long?): Boolean {
            // This is a same-day test in GMT+8: year, month and day of year must all match,
            // whatever the hours. A null target gives false.
            if (target == null) return false
            val calendarCurrent: Calendar = Calendar.getInstance() //分周
            calendarCurrent.setTime(Date(curTimeStamp))
            calendarCurrent.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            val calendarTarget = Calendar.getInstance() /* 目标日历 */
            calendarTarget.setTime(Date(target))
            calendarTarget.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            return calendarCurrent.get(Calendar.YEAR) == calendarTarget.get(Calendar.YEAR) && calendarCurrent.get(
                Calendar.MONTH
            ) == calendarTarget.get(Calendar.MONTH) && calendarCurrent.get(Calendar.DAY_OF_YEAR) == calendarTarget.get(
                Calendar.DAY_OF_YEAR
            )
        }

        /**
         * Returns true for any target later than next Sunday's last millisecond, under the same
         * GMT+8 week computation. Null targets and all earlier targets, past ones included, give
         * false.
         */
        fun isAfterNextWeek(now: Long, target: Long?): Boolean {
            if (target == null) return false
            var calendarCurrent: Calendar = Calendar.getInstance() //分周
            calendarCurrent.setTime(Date(now))
            calendarCurrent.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            val calendarTarget = Calendar.getInstance() /* 目标日历 */
            calendarTarget.setTime(Date(target))
            calendarTarget.setTimeZone(TimeZone.getTimeZone("GMT+8"))

            //日历 Calendar.DAY_OF_WEEK  周日是 1  周六是 7
            if (calendarCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) calendarCurrent.add(
                Calendar.DATE,
                -1
            )
            calendarCurrent.setFirstDayOfWeek(Calendar.MONDAY) //设置周一为一周开始
            //获取本周头部
            val mondayPlus =
                calendarCurrent.getFirstDayOfWeek() - calendarCurrent.get(Calendar.DAY_OF_WEEK)
            calendarCurrent.add(Calendar.DATE, mondayPlus)
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 0)
            calendarCurrent.set(Calendar.MINUTE, 0)
            calendarCurrent.set(Calendar.SECOND, 0)
            calendarCurrent.set(Calendar.MILLISECOND, 0)
            val curWeekStartTime: Long = calendarCurrent.getTimeInMillis() // 得到当前周头部的时间戳

            //获取本周尾部
            calendarCurrent.add(Calendar.DATE, 6)
            calendarCurrent.set(Calendar.HOUR_OF_DAY, 23)
            calendarCurrent.set(Calendar.MINUTE, 59)
            calendarCurrent.set(Calendar.SECOND, 59)
            calendarCurrent.set(Calendar.MILLISECOND, 999)
            val curWeekEndTime: Long = calendarCurrent.getTimeInMillis() // 得到当前周尾部的时间戳
            //获取下周尾部
            calendarCurrent.add(Calendar.DATE, 7)
            val nextWeekEndTime: Long = calendarCurrent.getTimeInMillis() // 得到下周尾部的时间戳
            return target > nextWeekEndTime
        }


        /**
         * 获取结束日期
         */
        fun getDayEndTime(target: Long): Long {
            // Returns the last millisecond of the GMT+8 calendar day containing target. For
            // example, a target at 10:00 GMT+8 gives 23:59:59.999 GMT+8 of that day, which is
            // 15:59:59.999 UTC.
            val endDay = Calendar.getInstance()
            endDay.setTime(Date(target))
            endDay.setTimeZone(TimeZone.getTimeZone("GMT+8"))
            endDay.set(Calendar.HOUR_OF_DAY, 23)
            endDay.set(Calendar.MINUTE, 59)
            endDay.set(Calendar.SECOND, 59)
            endDay.set(Calendar.MILLISECOND, 999)
            return endDay.getTimeInMillis()
        }

        /**
         * 获取两个时间戳时间天数差
         *
         * @param start
         * @param end
         * @return
         */
        fun getIntervalDay(
            start: Long,
            end: Long,
        ): Int {
            val startTime: Date = Date(start)
            val endTime: Date = Date(end)

            // Both instants are cut to midnight in the default time zone before subtracting, so
            // the result counts calendar-day boundaries, not full 24-hour spans. Example: a start
            // at 23:00 and an end at 01:00 two days later give 2. An end before the start gives a
            // negative count.
            val cal1 = Calendar.getInstance()
            cal1.time = startTime
            cal1[Calendar.HOUR_OF_DAY] = 0
            cal1[Calendar.MINUTE] = 0
            cal1[Calendar.SECOND] = 0
            cal1[Calendar.MILLISECOND] = 0
            val cal2 = Calendar.getInstance()
            cal2.time = endTime
            cal2[Calendar.HOUR_OF_DAY] = 0
            cal2[Calendar.MINUTE] = 0
            cal2[Calendar.SECOND] = 0
            cal2[Calendar.MILLISECOND] = 0
            // 1000 * 3600 * 24 is 86400000, which fits in Int. The Long quotient is narrowed with
            // toInt.
            return ((cal2.time.time - cal1.time.time) / (1000 * 3600 * 24)).toInt()
        }


        /**
         * 获取朋友圈发布时间
         *
         * @return
         */
        fun getPublishTime(now: Long, publishTime: Long): String {
            var timeStr = ""
            // dif is whole seconds. A publishTime in the future gives a negative dif and so "刚刚".
            // Example: dif 7300 falls to the hour branch, where 7300 / 3600 = 2 gives "2小时前".
            val dif = ((now - publishTime) / 1000)
            if (dif < 60) {
                // 1分钟以内
                timeStr = "刚刚"
            } else if (dif < 60 * 60) {
                // 1小时以内
                timeStr = "${dif / 60}分钟前"
            } else if (dif >= 60 * 60 && dif < 60 * 60 * 24) {
                //  大于1小时，小于1天
                timeStr = "${dif / (60 * 60)}小时前"
            } else if (dif >= 86400) {
                //大于一天
                val date = Date(publishTime)
                // From one day on, the label is absolute. It shows month, day and time when the
                // post is in the same year as now, and the full year otherwise, both formatted
                // through getTimeStr.
                val time1 = Calendar.getInstance()
                time1.time = date
                val p1 = time1.get(Calendar.YEAR)
                // The publish year is compared with the year of now, both in the default time zone.
                time1.timeInMillis = now
                val p2 = time1.get(Calendar.YEAR)
                if (p1 == p2) {
                    timeStr = getTimeStr(publishTime, "MM-dd HH:mm")
                } else timeStr = getTimeStr(publishTime, "yyyy-MM-dd HH:mm")
            }
            return timeStr
        }

        /**
         * 按指定时区格式化时间戳
         *
         * @param timeStamp 时间戳(ms)
         * @param format    "yyyy-MM-dd HH:mm"
         * @param timeZone  时区
         * @return yyyy-MM-dd HH:mm
         */
        private fun getTimeWithTimeZone(
            timeStamp: Long,
            format: String,
            timeZone: TimeZone
        ): String {
            // Unlike getTimeStr, this sets the formatter's zone explicitly, so the clock time
            // printed does not depend on the device's zone.
            val time = Date(timeStamp)
            // 步骤1：创建SimpleDateFormat格式化用对象
            val formatter = SimpleDateFormat(format, Locale.getDefault())
            // 步骤2：为SimpleDateFormat设置时区
            formatter.timeZone = timeZone
            // 步骤3：按给定格式格式化时间(时间转换)
            return formatter.format(time)
        }

        /**
         * 修改发消息的时间显示（北京 +8:00时间戳）
         *
         * @param now    当前时间戳
         * @param target 消息时间戳
         * @return
         */
        fun getMsgTime(now: Long, target: Long): String {
            var timeStr = ""
            // Today is judged by isToday in GMT+8 and shows only hour and minute in GMT+8. Any
            // other day shows month and day, plus the year when it differs from now's year.
            if (isToday(now, target)) {
                //按北京时间显示
                val formatter: String = "HH:mm"
                val timeZone = TimeZone.getTimeZone("GMT+8:00")
                timeStr = getTimeWithTimeZone(target, formatter, timeZone)
            } else {
                //不是今天
                val date = Date(target)
                val time1 = Calendar.getInstance()
                time1.time = date
                // The year test reads both instants through one Calendar in the default time zone.
                val p1 = time1.get(Calendar.YEAR)
                time1.timeInMillis = now
                val p2 = time1.get(Calendar.YEAR)
                timeStr = if (p1 == p2) {
                    val timeZone = TimeZone.getTimeZone("GMT+8:00")
                    getTimeWithTimeZone(target, "MM-dd", timeZone)
                } else {
                    val timeZone = TimeZone.getTimeZone("GMT+8:00")
                    getTimeWithTimeZone(target, "yyyy-MM-dd", timeZone)
                }
            }
            return timeStr
        }

        //获取当天零点时间戳
        fun getTodayZeroPointTimestamps(): Long {
                // Adding 28800000 ms (8 hours) and taking the remainder of an 86400000 ms day
                // gives the milliseconds elapsed since midnight GMT+8. Subtracting that returns
                // that midnight as epoch ms. Example: currentTime 100000000 gives 128800000 %
                // 86400000 = 42400000, so the result is 57600000, which is 16:00 UTC, or 00:00
                // GMT+8.
                val currentTime = System.currentTimeMillis()
                val now: Long = (currentTime + 28800000) % 86400000
                val today = currentTime - now
                return today
            }
    }
}
