/*
 * Reads the display size and density, and converts between dp, sp and px. The class cannot be
 * instantiated, and every member is static in the companion object. All members except
 * getRealScreenInch read the application's resources or window manager through
 * Utils.getApplication(). getRealScreenInch instead takes the display from the passed context and
 * the dpi from the system resources.
 */
package com.melledor.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

class ScreenUtils private constructor() {
    companion object {
        /**
         * Width in pixels from the application's DisplayMetrics. This can be smaller than the
         * physical panel because system bars may be left out, unlike realScreenWidth.
         */
        val screenWidth: Int
            @JvmStatic
            get() {
                val resources: Resources = Utils.getApplication().resources
                val dm: DisplayMetrics = resources.displayMetrics
                return dm.widthPixels
            }
        val screenHeight: Int
            @JvmStatic
            get() {
                val resources: Resources = Utils.getApplication().resources
                val dm = resources.displayMetrics
                return dm.heightPixels
            }
        /**
         * Full display width from Display.getRealSize, which also counts areas such as the
         * navigation bar. The DisplayMetrics lines below return the same value as screenWidth.
         */
        val realScreenWidth: Int
            @SuppressLint("NewApi")
            @JvmStatic
            get() {
                val mWindowManager: WindowManager? =
                    (Utils.getApplication().getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                if (mWindowManager != null) {
                    val point = Point()
                    mWindowManager.defaultDisplay.getRealSize(point)
                    return point.x
                }
                val resources: Resources = Utils.getApplication().resources
                val dm = resources.displayMetrics
                return dm.widthPixels
            }
        /**
         * Height counterpart of realScreenWidth, returning point.y from getRealSize.
         */
        val realScreenHeight: Int
            @SuppressLint("NewApi")
            @JvmStatic
            get() {
                val mWindowManager: WindowManager? =
                    (Utils.getApplication().getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                if (mWindowManager != null) {
                    val point = Point()
                    mWindowManager.defaultDisplay.getRealSize(point)
                    return point.y
                }
                val resources = Utils.getApplication().resources
                val dm = resources.displayMetrics
                return dm.heightPixels
            }

        /**
         * Diagonal in inches, computed as sqrt((x/xdpi)² + (y/ydpi)²). For example, 1080x2340 at
         * 400 dpi on both axes gives sqrt(2.7² + 5.85²) = sqrt(41.51), which is about 6.44.
         */
        @SuppressLint("NewApi")
        @JvmStatic
        fun getRealScreenInch(context: Context): Float {
            val point = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(
                point
            )
            // The dpi comes from the system resources rather than the context, so a context with
            // an overridden configuration does not change the density used here.
            val dm = Resources.getSystem().displayMetrics
            val x = Math.pow(point.x.toDouble() / dm.xdpi, 2.0)
            val y = Math.pow(point.y.toDouble() / dm.ydpi, 2.0)
            return Math.sqrt(x + y).toFloat()
        }

        @JvmStatic
        fun dp2px(dpValue: Float): Int {
            val resources = Utils.getApplication().resources
            val dm = resources.displayMetrics
            // Multiplies by the density and truncates. For example, 16dp at density 3.0 returns
            // 48.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                dm
            ).toInt()
        }

        @JvmStatic
        fun sp2px(spValue: Float): Int {
            val resources = Utils.getApplication().resources
            val dm = resources.displayMetrics
            // Like dp2px but scaled by scaledDensity, so the user's font size setting changes the
            // result.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                spValue,
                dm
            ).toInt()
        }

        @JvmStatic
        fun px2dp(pxValue: Float): Int {
            val resources: Resources = Utils.getApplication().resources
            val dm: DisplayMetrics = resources.displayMetrics
            val scale: Float = dm.density
            // Adding 0.5 before toInt rounds to the nearest value. For example, 100px at density
            // 2.75 gives 36.36 + 0.5 = 36.86, which returns 36.
            return (pxValue / scale + 0.5).toInt()
        }

        @JvmStatic
        fun px2sp(pxValue: Float): Int {
            val resources: Resources = Utils.getApplication().resources
            val dm: DisplayMetrics = resources.displayMetrics
            val fontScale: Float = dm.scaledDensity
            // No half is added here, so toInt truncates. For example, 50px at scaledDensity 3.0
            // gives 16.67 and returns 16.
            return (pxValue / fontScale).toInt()
        }
    }
}
