/*
 * Key names under which MMKVConfig stores each setting.
 */
package com.melledor.base.constans.mmkv

class MMKVKey {

    companion object {
        const val KEY_TOKEN = "token"

        const val KEY_PHONE = "phone"

        const val KEY_SERVER = "server"

        const val KEY_DEBUG = "debug_mode"

        const val KEY_LOG = "log_print"

        const val KEY_LAST_UPDATE_TIME = "lastShowUpdateTime"

        const val KEY_VERSION_INFO = "versionInfo"

        /**
         * Format pattern in which %s takes the phone, so phone 123 gives the key 123_isShowGuide.
         */
        const val KEY_IS_SHOW_GUIDE = "%s_isShowGuide"

        const val KEY_DEBUG_CODE = "debugCode"
    }
}
