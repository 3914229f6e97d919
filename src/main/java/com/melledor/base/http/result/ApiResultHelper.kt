/*
 * Unpacks a BaseResult by its errorCode: 0 yields the data, and any other code an ApiException.
 * handleHttpResult throws on failure or missing data, while handleWithOriginal returns possibly
 * null data in an Optional.
 */
package com.melledor.base.http.result

/**
 * errorCode=0表示数据有效，返回BaseResult.data数据，如果BaseResult.data为空则返回一个空的 Any 对象；
 */
fun <T : Any> BaseResult<T>.convertHttpResponse(): ApiResult {
    return if (errorCode == 0) {
        Success(data ?: Any())
    } else {
        Failed(ApiException(errorCode, errorMessage))
    }
}


/**
 * Inline and reified so the cast to T is checked at runtime.
 */
suspend inline fun <reified T : Any> BaseResult<T>.handleHttpResult(): T {
    val apiResult = convertHttpResponse()
    return when (apiResult) {
        is Failed -> {
            throw apiResult.apiException
        }
        is Success<*> -> {
            // The Any() that stands for null data is no T for a typed endpoint.
            apiResult.data as? T ?: throw IllegalStateException("data is null")
        }
    }
}

/**
 * Both forms compile to the same static JVM signature, so this one needs another name.
 */
@JvmName("handleHttpResultOf")
suspend inline fun <reified T : Any> handleHttpResult(result: BaseResult<T>): T = result.handleHttpResult()

/**
 * 获取原始实体的包装体;
 */
suspend fun <T : Any> BaseResult<T>.handleWithOriginal(): Optional<T> {
    if (errorCode == 0) {
        return transform()
    }
    throw ApiException(errorCode, errorMessage)
}
