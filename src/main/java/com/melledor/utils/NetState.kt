/*
 * Lists the connection kinds that NetworkUtils reports: none, Wi-Fi or mobile.
 */
package com.melledor.utils

enum class NetState {
    NONE, WIFI, MOBILE
}
