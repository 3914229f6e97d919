/*
 * Numeric API error codes kept as compile-time constants.
 */
package com.melledor.base.http.error

class ApiErrorCode {

    companion object {
        //未知错误
        const val UNKNOWN = 101

        //会话过期
        const val TOKEN_EXPIRED = 102

        // 短信验证码错误
        const val SMS_CODE = 401
    }
}
