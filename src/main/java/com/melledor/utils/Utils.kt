/*
 * Keeps one process-wide Application reference and registers a single lifecycle callback on it, so
 * that AppCompatActivity instances are passed to ActivityManager.add when created or resumed and
 * to ActivityManager.remove when destroyed. An init overload must run before getApplication,
 * because sApplication is lateinit. A null argument makes init look up the running Application
 * through ActivityThread by reflection. Two separate helpers hide the soft keyboard and format a
 * byte count with a G, M, K or B suffix.
 */
package com.melledor.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import java.lang.reflect.InvocationTargetException

class Utils private constructor() {
    companion object {
        private lateinit var sApplication: Application
        /**
         * A single shared instance, so that a later init can unregister exactly the object
         * registered before and repeated calls do not add duplicate callbacks.
         */
        private val ACTIVITY_LIFECYCLE_CALLBACK = ActivityLifecycle()

        /**
         * Init utils.
         *
         * @param context The context.
         */
        fun init(context: Context?) {
            // A null context falls back to the reflective lookup. Otherwise the application
            // context is cast to Application, and the cast throws if it is not one.
            if (context == null) {
                init(getApplicationByReflect())
                return
            }
            init(context.applicationContext as Application)
        }

        /**
         * Init utils.
         *
         * @param app The application.
         */
        fun init(app: Application?) {
            // Detaches the callback from the previously stored application before the reference is
            // replaced.
            if (::sApplication.isInitialized) sApplication.unregisterActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE_CALLBACK)
            // A null app is resolved by reflection, which throws NullPointerException when no
            // application can be found.
            sApplication = app ?: getApplicationByReflect()
            if (app != null && app.javaClass != sApplication.javaClass) {
                sApplication.unregisterActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE_CALLBACK)
                sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE_CALLBACK)
            } else {
                sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE_CALLBACK)
            }
        }

        /**
         * Return the context of Application object.
         *
         * @return the context of Application object
         */
        fun getApplication(): Application = sApplication

        /**
         * Calls ActivityThread.currentActivityThread().getApplication() by reflection. A null
         * result and each caught reflection failure are reported as NullPointerException, so
         * callers only need to handle that one type.
         */
        private fun getApplicationByReflect(): Application {
            try {
                @SuppressLint("PrivateApi") val activityThread =
                    Class.forName("android.app.ActivityThread")
                val thread = activityThread.getMethod("currentActivityThread").invoke(null)
                val app = activityThread.getMethod("getApplication").invoke(thread)
                    ?: throw NullPointerException("u should init first")
                return app as Application
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
            throw NullPointerException("u should init first")
        }

        /**
         * 关闭输入框
         */
        fun closeInput(context: Context, view: View?) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it to show.
            imm.hideSoftInputFromWindow(view?.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        /**
         * 根据大小获取 K M G
         */
        fun getChangeSize(size: Long): String {
            val result: Double
            val unit: String
            // Thresholds are checked from largest to smallest, so each size takes the biggest unit
            // it reaches. For example, 1536 becomes 1.5 with unit K, and 500 returns "500B".
            when {
                size >= (1024 * 1024 * 1024) -> {
                    unit = "G"
                    result = (size / 1024.0 / 1024.0 / 1024.0)
                }
                size >= (1024 * 1024) -> {
                    unit = "M"
                    result = (size / 1024.0 / 1024.0)
                }
                size >= 1024 -> {
                    unit = "K"
                    result = (size / 1024.0)
                }
                else -> return size.toString() + "B"
            }
            // The number is formatted to two decimals with the default locale, so the decimal
            // separator can vary. The next step trims one trailing zero: "1.50" becomes "1.5K" and
            // "1.00" becomes "1.0M".
            var str = "%.2f".format(result)
            if (str.endsWith("0")) {
                str = str.substring(0, str.length - 1)
            }
            return str + unit
        }

        /**
         * Only AppCompatActivity is tracked. Add runs on both create and resume, and the remaining
         * callbacks do nothing.
         */
        class ActivityLifecycle : Application.ActivityLifecycleCallbacks {

            @SuppressLint("RestrictedApi")
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is AppCompatActivity) {
                    ActivityManager.add(activity)
                }
            }

            @SuppressLint("RestrictedApi")
            override fun onActivityResumed(activity: Activity) {
                if (activity is AppCompatActivity) {
                    ActivityManager.add(activity)
                }
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            @SuppressLint("RestrictedApi")
            override fun onActivityDestroyed(
                activity: Activity
            ) {
                if (activity is AppCompatActivity) {
                    ActivityManager.remove(activity)
                }
            }
        }
    }
}
