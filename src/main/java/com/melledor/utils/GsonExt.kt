/*
 * Kotlin extensions that send all JSON conversion through the one shared Gson instance, GSON. They
 * serialize objects and parse strings or readers either by Class or, in the reified variants, by a
 * full generic type.
 */
package com.melledor.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.Reader

/**
 * 全局Gson实例
 */
val GSON = Gson()

/**
 * Object序列化成Json
 */
fun Any.toJson(): String = GSON.toJson(this)

/**
 * JsonElement序列化成Json
 */
fun JsonElement.toJson(): String = GSON.toJson(this)

/**
 * Json序列化成相应的对象
 */
fun <T> String.parseJson(clazz: Class<T>): T = GSON.fromJson(this, clazz)

/**
 * Json序列化成相应的对象
 */
fun <T> Reader.parseJson(clazz: Class<T>): T = GSON.fromJson(this, clazz)

/**
 * Json序列化成相应类型的数据--使用内联泛型
 */
inline fun <reified T> String.parseJsonByType(): T {
    // The anonymous TypeToken subclass keeps generic arguments such as List<Foo>, which a plain
    // Class would lose.
    return GSON.fromJson(this, object : TypeToken<T>() {}.type)
}

inline fun <reified T> Reader.parseJsonByType(): T {
    return GSON.fromJson(this, object : TypeToken<T>() {}.type)
}
