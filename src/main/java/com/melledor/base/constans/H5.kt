/*
 * Holds the fixed web addresses of the service-use and privacy agreement pages as compile-time
 * string constants.
 */
package com.melledor.base.constans

class H5 {
    companion object {
        /**
         * 服务使用协议
         */
        const val SERVER_USE_AGREEMENT = "https://client.studyapp.example/h5/Serviceuse"

        /**
         * 隐私协议
         */
        const val PRIVACY_AGREEMENT = "https://client.studyapp.example/h5/privacy3"
    }
}
