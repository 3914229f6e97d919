/*
 * Successful result carrying the unwrapped response data of any type.
 */
package com.melledor.base.http.result

data class Success<T>(val data: T) : ApiResult()
