/*
 * Tracks a process-wide stack of AppCompatActivity instances, shared by every caller through the
 * companion, so code can reach the top activity, finish one activity, all of one class or all of
 * them, and kill the app. The stack reflects only activities passed to add and not yet removed or
 * finished here, and it holds strong references until then.
 */
package com.melledor.utils

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import java.util.Stack

import kotlin.system.exitProcess

class ActivityManager private constructor() {

    companion object {
        private val sAppCompatActivities = Stack<AppCompatActivity>()

        /**
         * 添加Activity
         *
         * @param appCompatActivity
         */
        @JvmStatic
        fun add(appCompatActivity: AppCompatActivity) {
            // Removing an existing entry first moves a re-added activity to the top instead of
            // storing it twice, so the stack never holds duplicates.
            if (sAppCompatActivities.contains(appCompatActivity)) {
                sAppCompatActivities.remove(appCompatActivity)
            }
            sAppCompatActivities.push(appCompatActivity)
        }

        @JvmStatic
        fun remove(appCompatActivity: AppCompatActivity) {
            if (sAppCompatActivities.contains(appCompatActivity)) {
                sAppCompatActivities.remove(appCompatActivity)
            }
        }

        @JvmStatic
        fun getTopActivity(): AppCompatActivity {
            // The top is the most recently added activity; lastElement throws
            // NoSuchElementException when the stack is empty.
            return sAppCompatActivities.lastElement()
        }

        /**
         * 结束当前Activity
         */
        @JvmStatic
        fun finishCurrentActivity() {
            // pop throws EmptyStackException on an empty stack.
            val activity = sAppCompatActivities.pop()
            activity.finish()
        }

        /**
         * 结束指定的Activity
         *
         * @param activity
         */
        @JvmStatic
        fun finishActivity(activity: Activity?) {
            if (activity != null) {
                sAppCompatActivities.remove(activity)
                // An activity that is already finishing is still dropped from the stack but is not
                // finished again.
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
        }

        /**
         * 结束指定类名的Activity
         *
         * @param cls
         */
        @JvmStatic
        fun finishActivity(cls: Class<*>) {
            // iterate over a copy, finishActivity removes from the stack
            for (activity in sAppCompatActivities.toList()) {
                // Exact class match: a subclass of cls is not finished.
                if (activity.javaClass == cls) {
                    finishActivity(activity)
                }
            }
        }

        /**
         * 结束所有Activity
         */
        @JvmStatic
        fun finishAllActivity() {
            for (activity in sAppCompatActivities) {
                if (activity != null) {
                    activity.finish()
                }
            }
            // Cleared after the loop, since removing entries during the for-each would break the
            // iteration.
            sAppCompatActivities.clear()
        }

        /**
         * 退出app Kill process
         *
         * @param context
         */
        @JvmStatic
        fun appExit(context: Context) {
            try {
                val activityMgr = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
                // killBackgroundProcesses needs its own permission; if it throws, the exception is
                // printed and exitProcess is skipped, so the app keeps running.
                activityMgr.killBackgroundProcesses(context.packageName)
                exitProcess(0)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }


        @JvmStatic
        val isAppOnForeground: Boolean
            get() {
                try {

                    val activityManager = Utils.getApplication().applicationContext
                            .getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager

                    val packageName = Utils.getApplication().applicationContext.packageName

                    // A null process list is treated as not in the foreground.
                    val appProcesses = activityManager.runningAppProcesses ?: return false

                    // Only a process named exactly as the package matches.
                    for (appProcess in appProcesses) {
                        // The name of the process that this object is associated with.
                        if (appProcess.processName == packageName
                                && appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return false
            }
    }
}
