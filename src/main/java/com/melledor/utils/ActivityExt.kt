/*
 * Inline extension helpers that start the activity given as the reified type argument T, so
 * callers write startActivity<Target>() instead of building an Intent. Each helper builds an
 * explicit Intent for T, adds the optional flags and copies the optional bundle into its extras
 * before launching. The Activity and Fragment versions without a request code pass -1, and a
 * negative request code asks for no result callback.
 */
package com.melledor.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * A Context has no result channel, so this version launches with plain startActivity.
 */
inline fun <reified T : Any> Context.startActivity(bundle: Bundle? = null, flag: Int? = null) {
    val intent = Intent(this, T::class.java)
    if (flag != null) intent.addFlags(flag)
    if (bundle != null) intent.putExtras(bundle)
    startActivity(intent)
}

inline fun <reified T : Any> Activity.startActivity(bundle: Bundle? = null, flag: Int? = null) {
    val intent = Intent(this, T::class.java)
    if (flag != null) intent.addFlags(flag)
    if (bundle != null) intent.putExtras(bundle)
    startActivityForResult(intent, -1)
}

inline fun <reified T : Any> Activity.startActivityForResult(requestCode: Int, bundle: Bundle? = null, flag: Int? = null) {
    val intent = Intent(this, T::class.java)
    if (flag != null) intent.addFlags(flag)
    if (bundle != null) intent.putExtras(bundle)
    startActivityForResult(intent, requestCode)
}


inline fun <reified T : Any> Fragment.startActivity(bundle: Bundle? = null, flag: Int? = null) {
    val intent = Intent(context, T::class.java)
    if (flag != null) intent.addFlags(flag)
    if (bundle != null) intent.putExtras(bundle)
    startActivityForResult(intent, -1)
}

inline fun <reified T : Any> Fragment.startActivityForResult(requestCode: Int, bundle: Bundle? = null, flag: Int? = null) {
    val intent = Intent(context, T::class.java)
    if (flag != null) intent.addFlags(flag)
    if (bundle != null) intent.putExtras(bundle)
    startActivityForResult(intent, requestCode)
}
