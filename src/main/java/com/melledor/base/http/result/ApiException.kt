/*
 * Exception carrying a server error code and message for failed responses.
 */
package com.melledor.base.http.result

class ApiException(
    var errorCode: Int,
    var errorMsg: String
) : RuntimeException()
