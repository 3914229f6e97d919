/*
 * Shows toasts through DToast, building a fresh toast on every call. Message text goes into the
 * view with id tv_content_default. Gravity defaults to Gravity.CENTER and duration to 2000 unless
 * overridden, and @JvmOverloads gives Java callers the shorter overloads.
 */
package com.melledor.utils

import android.content.Context
import android.view.Gravity
import android.view.View

import com.dovar.dtoast.DToast

class ToastUtils private constructor() {
    companion object {

        @JvmStatic
        @JvmOverloads
        fun show(context: Context, msg: String?, gravity: Int = Gravity.CENTER, duration: Int = 2000) {
            DToast.make(context).setText(R.id.tv_content_default, msg)
                    .setGravity(gravity)
                    .setDuration(duration)
                    .show()
        }

        @JvmStatic
        fun showCustomView(context: Context, view: View, animation: Int) {
            // Shows the given view as it is, with the caller's animation. No text is set, and
            // gravity and duration are fixed.
            DToast.make(context)
                    .setGravity(Gravity.CENTER)
                    .setDuration(2000)
                    .setAnimation(animation)
                    .setView(view)
                    .show()
        }

        @JvmStatic
        @JvmOverloads
        fun showCustomView(context: Context, msg: String?, layoutId: Int, gravity: Int = Gravity.CENTER, duration: Int = 2000) {
            // A new view is inflated from layoutId on each call with no parent, and msg is then
            // placed in its tv_content_default view.
            DToast.make(context).setView(View.inflate(context, layoutId, null))
                    .setText(R.id.tv_content_default, msg)
                    .setGravity(gravity)
                    .setDuration(duration)
                    .show()
        }

        @JvmStatic
        fun showDebug(context: Context, debugMode: Boolean, msg: String) {
            if (debugMode) {
                show(context, msg)
            }
        }

    }
}
