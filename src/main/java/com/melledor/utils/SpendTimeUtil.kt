/*
 * Measures time spent across start/pause pairs in one shared object, using elapsedRealtime so that
 * wall-clock changes do not affect the result.
 */
package com.melledor.utils

import android.os.SystemClock

/**
 * 获取做题时长的工具类
 */
object SpendTimeUtil {
    private var mStartTime: Long = 0
    private var mPauseTime: Long = 0
    private var mSpendTime: Long = 0

    fun start() {
        mStartTime = SystemClock.elapsedRealtime()
    }

    fun pause() {
        mPauseTime = SystemClock.elapsedRealtime()
        mSpendTime += mPauseTime - mStartTime
    }

    val spendTime: Long
        get() = mSpendTime
}
