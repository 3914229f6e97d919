package com.melledor.base.http.result

/**
 * 在实体不为空的情况下 errorCode 为 0的时候代表 正常数据返回;
 */
data class BaseResult<T : Any>(
    var errorCode: Int,
    var errorMessage: String,
    var data: T?
) {
    /**
     * 用于处理获取原始数据的情况使用;
     */
    fun transform(): Optional<T> {
        // Keeps null data as null, unlike convertHttpResponse which substitutes Any().
        return Optional(data)
    }
}
