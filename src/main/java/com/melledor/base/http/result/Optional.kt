/*
 * Wrapper that lets null response data through without an exception.
 */
package com.melledor.base.http.result

data class Optional<T : Any>(var data: T?) {
    fun isEmpty(): Boolean {
        return data == null
    }
}
