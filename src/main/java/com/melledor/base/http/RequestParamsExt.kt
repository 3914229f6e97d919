/*
 * Wraps a map, serialized by toJson, or a raw string as a UTF-8 JSON request body, and wraps a
 * file as a multipart form part.
 */
package com.melledor.base.http

import com.melledor.utils.toJson
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

fun Map<String, Any?>.toRequestBody(): RequestBody {
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson())
}

fun String.toRequestBody(): RequestBody {
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), this)
}

/**
 * The field name is always "file", and the filename sent is the file's own name.
 */
fun File.toRequestFile(): MultipartBody.Part {
    return MultipartBody.Part.createFormData(
        "file", name, RequestBody.create(
            MediaType.parse("multipart/form-data"), this
        )
    )
}
