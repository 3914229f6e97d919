/*
 * Shared string keys under which a title and a URL are passed.
 */
package com.melledor.base.constans

class IntentKey {
    companion object {
        /**
         * 通用跳转参数banner标题界面
         */
        const val KEY_TITLE = "title"

        /**
         * 通用跳转参数banner链接
         */
        const val KEY_URL = "url"
    }
}
