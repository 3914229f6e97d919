/*
 * Builds styled text by remembering where the last append began. Each setter covers from that
 * start to the current end, and create returns the live builder itself.
 */
package com.melledor.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

/**
 * Builds styled text: each setter acts on the text appended last.
 */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence) = apply {
        // For example, append("ab") then append("cd") sets start to 2, so a following setter
        // styles only "cd".
        start = builder.length
        builder.append(text)
    }

    fun setForegroundColor(color: Int) = apply {
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun setClickSpan(span: ClickableSpan) = apply {
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun create(): SpannableStringBuilder = builder
}
