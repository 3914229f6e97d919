package com.melledor.base.bean

import java.io.Serializable

/**
 * The server profile read at start: the newest build offered and the app config.
 */
data class ProfileResultBean(
    var versionInfo: VersionInfo?,
    var config: Config?
) {
    data class VersionInfo(
        var buildId: Int,
        var forceUpdate: Int,
        var buildVersion: String?,
        var remark: String?,
        var url: String?
    ) : Serializable

    data class Config(var debugCode: String?)
}
