/*
 * Answers questions about the device's connectivity through ConnectivityManager and fetches the
 * public IP address from a remote service. On API 23 and above each check reads the
 * NetworkCapabilities of the active network; below that it uses the older NetworkInfo, so results
 * can differ by platform level. The class keeps no state and has a private constructor.
 * isNetworkDisconnected simply negates isNetworkConnected. getNetIp does blocking network I/O and
 * reports failures through the log and an empty string.
 */
package com.melledor.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class NetworkUtils private constructor() {

    companion object {

        /**
         * 判断wifi是否连接
         *
         * @return true 连接
         */
        @JvmStatic
        fun isWifiConnected(): Boolean {
            val cm = Utils.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // If capabilities come back null, none of the checks passes and the result is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    return true
            } else if (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI)
                return true

            return false
        }

        /**
         * 判断网络是否连接
         */
        @JvmStatic
        fun isNetworkConnected(): Boolean {
            val cm = Utils.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                // VALIDATED requires the system to have confirmed that internet access works. A
                // connected network that lacks it therefore counts as not connected here, while
                // the branch below API 23 only asks isConnected.
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                )
                    return true
            } else if (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected)
                return true
            return false
        }

        /**
         * 判断网络是否未连接
         */
        @JvmStatic
        fun isNetworkDisconnected(): Boolean {
            return !isNetworkConnected()
        }

        /**
         * 获取当前网络连接类型
         */
        @JvmStatic
        fun getNetworkState(): NetState {
            val cm = Utils.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)

                if (capabilities != null) {
                    // Wi-Fi is tested before cellular, so a network that carries both transports
                    // reports WIFI. Any other transport, such as Ethernet, falls through to NONE
                    // at the end.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return NetState.WIFI
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return NetState.MOBILE
                    }
                }
            } else {
                val networkInfo = cm.activeNetworkInfo
                // The branch below API 23 returns directly. A connected network of a type other
                // than mobile or Wi-Fi maps to NONE.
                return if (networkInfo == null || !networkInfo.isConnected) {
                    NetState.NONE
                } else run {
                    when (networkInfo.type) {
                        ConnectivityManager.TYPE_MOBILE -> NetState.MOBILE
                        ConnectivityManager.TYPE_WIFI -> NetState.WIFI
                        else -> NetState.NONE
                    }
                }

            }
            return NetState.NONE
        }

        /**
         * 获取网络IP
         */
        fun getNetIp(): String {
            var content = ""
            try {
                val ipUrl = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip"
                val url = URL(ipUrl)
                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.useCaches = false
                urlConnection.requestMethod = "GET"
                urlConnection.setRequestProperty(
                    "user-agent", "Mozilla/5.0"
                            + " (Windows NT 6.3; WOW64) AppleWebKit/537.36 "
                            + "(KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36"
                )
                // Only HTTP 200 is read. Any other status leaves content empty.
                if (urlConnection.responseCode == 200) {
                    val inputStream = urlConnection.inputStream
                    val br = BufferedReader(InputStreamReader(inputStream))

                    var line: String? = br.readLine()
                    val strBuilder = StringBuilder()

                    while (line != null) {
                        strBuilder.append(line + "\n")
                        line = br.readLine()
                    }
                    br.close()
                    // On success the body is expected to be a JSON object whose code is "0", with
                    // the address in data.ip. A missing key throws JSONException, which is caught
                    // below.
                    val json = JSONObject(strBuilder.toString())
                    val code: String = json.getString("code")
                    if (code == "0") {
                        val ipInfo: JSONObject = json.getJSONObject("data")
                        content = ipInfo.getString("ip")
                        Log.e("提示", "您的IP地址是：$content")
                    } else {
                        Log.e("提示", "IP接口异常，无法获取IP地址！")
                    }
                } else {
                    Log.e("提示", "网络连接异常，无法获取IP地址！")
                }
            } catch (e: Exception) {
                // Every error, whether from the network or from parsing, ends here and the caller
                // gets the empty string, so an empty result means failure.
                Log.e("提示", "获取IP地址时出现异常，异常信息是：$e")
            }
            return content
        }
    }
}
