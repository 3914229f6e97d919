/*
 * Reads the app's distribution channel from the application via ChannelReaderUtil and turns it
 * into a channel name or a numeric channel id.
 */
package com.melledor.base.util

import com.leon.channel.helper.ChannelReaderUtil
import com.melledor.base.UPlusApplication

object ReleaseUtil {
    /**
     * 获取产品渠道名称
     */
    fun getChannelName(): String {
        var channel = ChannelReaderUtil.getChannel(UPlusApplication.application)
        // When no channel can be read, the fixed fallback name is returned.
        if (channel == null){
            channel = "guanwang"
        }
        return channel
    }

    /**
     * Each known channel string maps to a fixed id from 1050 to 1059; a null or unlisted channel
     * returns 1050, the same id as the fallback name that getChannelName gives.
     */
    fun getChannelId(): Int{
        val channel = ChannelReaderUtil.getChannel(UPlusApplication.application)
        if ("guanwang" == channel){
            return 1050
        }

        if ("yingyongbao" == channel){
            return 1051
        }

        if ("360" == channel){
            return 1052
        }

        if ("baidu" == channel){
            return 1053
        }

        if ("ali" == channel){
            return 1054
        }

        if ("oppo" == channel){
            return 1055
        }

        if ("vivo" == channel){
            return 1056
        }

        if ("huawei" == channel){
            return 1057
        }

        if ("xiaomi" == channel){
            return 1058
        }

        if ("lenovo" == channel){
            return 1059
        }
        return 1050
    }
}
