/*
 * Throttles clicks for each view. The last accepted click time and the minimum gap are stored as
 * view tags. setOnClickWithTrigger saves the gap, and its listener runs the block only when
 * clickEnable accepts the click.
 */
package com.melledor.utils

import android.view.View

private var <T : View> T.clickLastTime: Long
    set(value) = setTag(R.id.ViewLastClickTimeKey, value)
    get() = if (getTag(R.id.ViewLastClickTimeKey) != null)
        getTag(R.id.ViewLastClickTimeKey) as Long
    else
        0

private var <T : View> T.clickDelayTime: Long
    set(value) = setTag(R.id.ViewClickDelayTimeKey, value)
    get() = if (getTag(R.id.ViewClickDelayTimeKey) != null)
        getTag(R.id.ViewClickDelayTimeKey) as Long
    else
        -1

//View扩展是否能够点击
private fun <T : View> T.clickEnable(): Boolean {
    var click = false
    val currentTime = System.currentTimeMillis()
    val diffTime = currentTime - this.clickLastTime
    // A click is rejected only when 0 <= diff < delay. With a 500 delay and a last click at 1000,
    // a click at 1300 is dropped and one at 1600 is accepted. Unset tags (0 and -1) accept every
    // click.
    if (diffTime in 0 until this.clickDelayTime) {
    } else {
        this.clickLastTime = currentTime
        click = true
    }
    return click
}

//View扩展点击事件
fun <T : View> T.setOnClickWithTrigger(delayTime: Long = 500, block: (T) -> Unit) {
    this.clickDelayTime = delayTime

    this.setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}
