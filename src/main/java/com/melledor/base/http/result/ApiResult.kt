package com.melledor.base.http.result

/**
 * 返回值具有2种类型： 成功，失败
 */
sealed class ApiResult
