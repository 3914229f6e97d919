/*
 * Failure result holding the ApiException built from the server error.
 */
package com.melledor.base.http.result

data class Failed(val apiException: ApiException) : ApiResult()
