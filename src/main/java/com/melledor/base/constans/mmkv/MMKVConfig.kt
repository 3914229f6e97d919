/*
 * Wraps the default MMKV store as typed properties, each reading or writing one MMKVKey entry
 * directly on every access, with no caching. Unset keys return the defaults given in each getter.
 * The guide flag's key is built from the stored phone, so each phone keeps its own flag, and the
 * phone must be set before that flag means anything.
 */
package com.melledor.base.constans.mmkv

import com.tencent.mmkv.MMKV

object MMKVConfig {
    private val kv: MMKV = MMKV.defaultMMKV()

    /**
     * Deletes one entry by key name, after which its property returns its default again.
     */
    fun remove(key: String) = kv.remove(key)

    var token: String
        get() = kv.decodeString(MMKVKey.KEY_TOKEN, "")
        set(value) = kv.encode(MMKVKey.KEY_TOKEN, value)

    var phone: String
        get() = kv.decodeString(MMKVKey.KEY_PHONE, "")
        set(value) = kv.encode(MMKVKey.KEY_PHONE, value)
    /**
     * Defaults to 4, which ServerConfig.value maps to the release address.
     */
    var server: Int
        get() = kv.decodeInt(MMKVKey.KEY_SERVER, 4)
        set(value) = kv.encode(MMKVKey.KEY_SERVER, value)

    var debug: Boolean
        get() = kv.decodeBool(MMKVKey.KEY_DEBUG, false)
        set(value) = kv.encode(MMKVKey.KEY_DEBUG, value)
    var logPrint: Boolean
        get() = kv.decodeBool(MMKVKey.KEY_LOG, false)
        set(value) = kv.encode(MMKVKey.KEY_LOG, value)

    /**
     * 上次检查更新的时间
     */
    var lastShowUpdateTime: Long
        get() =  kv.decodeLong(MMKVKey.KEY_LAST_UPDATE_TIME,0L)
        set(value) = kv.encode(MMKVKey.KEY_LAST_UPDATE_TIME, value)

    /**
     * 新版本信息
     */
    var versionInfo: String
        get() =  kv.decodeString(MMKVKey.KEY_VERSION_INFO,"")
        set(value) = kv.encode(MMKVKey.KEY_VERSION_INFO, value)

    /**
     * No default is passed here, unlike the other strings, so this is null while unset.
     */
    var debugCode: String?
        get() =  kv.decodeString(MMKVKey.KEY_DEBUG_CODE)
        set(value) = kv.encode(MMKVKey.KEY_DEBUG_CODE, value)

    /**
     * 是否需要显示引导界面，按用户分别记录。
     */
    var isShowGuide: Boolean
        get() =  kv.decodeBool(String.format(MMKVKey.KEY_IS_SHOW_GUIDE, phone),true)
        set(value) = kv.encode(String.format(MMKVKey.KEY_IS_SHOW_GUIDE, phone), value)
}
