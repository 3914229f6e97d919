/*
 * Copies plain text to the system clipboard under a fixed label and reports success as a Boolean.
 */
package com.melledor.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class ClipboardUtil {
    companion object {

        /**
         * 复制文字到剪贴板
         *
         * @param copyStr
         * @return
         */
        fun copy(copyStr: String): Boolean {
            try {
                val systemService = Utils.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                systemService.setPrimaryClip(ClipData.newPlainText("Label", copyStr))
                // Any exception is swallowed silently and shows up only as a false result.
                return true
            } catch (e: Exception) {
            }

            return false
        }

    }
}
