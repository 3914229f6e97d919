/*
 * Gives each API server entry one base address per environment, and picks among them at call time
 * from the stored server setting.
 */
package com.melledor.base.constans

import com.melledor.base.constans.mmkv.MMKVConfig

enum class ServerConfig(private val dev: String, private val test: String, private val pre: String, private val release: String) {
    API_SERVER("http://dev-api.studyapp.example","http://test-api.studyapp.example", "https://pre-api.studyapp.example", "https://api.studyapp.example");

    /**
     * Uses the debug address for dev, test and pre alike.
     */
    constructor(debug:String, release:String): this(debug,debug,debug,release)

    /**
     * Reads MMKVConfig.server on every call: 1 gives dev, 2 test, 3 pre and 4 release, and any
     * other value falls back to dev. Because the stored default is 4, an unset value yields
     * release.
     */
    fun value(): String {
        return if (MMKVConfig.server == 1) {
            dev
        } else if (MMKVConfig.server == 2) {
            test
        } else if (MMKVConfig.server == 3) {
            pre
        } else if (MMKVConfig.server == 4) {
            release
        } else {
            dev
        }
    }
}
