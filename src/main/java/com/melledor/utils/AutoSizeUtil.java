/*
 * Overrides density, scaledDensity and densityDpi in Android DisplayMetrics so that a fixed design
 * size in dp spans the device's real pixel width, height or smallest side. Each entry point
 * computes a target density as pixels divided by the design size. It then derives scaled density
 * by keeping the existing font-scale ratio, and sets densityDpi to 160 times density. These values
 * are written into the metrics of a given Resources, an Activity and the application. The static
 * fields hold the last computed targets and lazily resolved reflection state, which all calls
 * share. cancelAdaptScreen copies the system metrics back, and isAdaptScreen compares the
 * application's density with the system's.
 */
package com.melledor.utils;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class AutoSizeUtil {

    /**
     * Pixel length of the side used as the base by the latest resetValueSW or resetValue call. It
     * is shared statically and overwritten on each call.
     */
    private static int mSmallestW;
    /**
     * Targets from the latest resetValueSW or resetValue call; setCustomDensity computes its own
     * locals of the same names instead.
     */
    private static float targetDensity;
    private static float targetScaledDensity;
    private static int targetDensityDpi;
    /**
     * Application density and scaled density captured by the first setCustomDensity call; a zero
     * sNoncompatDensity is what triggers that one-time capture.
     */
    private static float sNoncompatDensity;
    private static float sNoncompatScaledDensity;
    /**
     * Set after the first getMiuiTmpMetrics call, so the class-name check and field lookup run
     * only once per process.
     */
    private static boolean isInitMiui;
    /**
     * Reused output buffer for Display.getRealSize, filled with the full display size in pixels.
     */
    private static Point point = new Point();
    /**
     * Reflected Resources.mTmpMetrics field; it stays null unless the resources class matched on
     * the first lookup.
     */
    private static Field mTmpMetricsField;

    /**
     * 以最小宽度为基准适配
     *
     * @param context
     * @param resources
     * @param defaultSize
     */
    public static void adaptScreenSW(Context context, Resources resources,
                                     float defaultSize) {
        // Any exception is caught and printed, so callers never see a failure, but the metrics may
        // be left partly changed.
        try {
            DisplayMetrics appDisplayMetrics = getDisplayMetrics(resources);
            resetValueSW(context, appDisplayMetrics, defaultSize);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private static void resetValueSW(Context context, DisplayMetrics appMetrics,
                                     float defaultSize) {
        if (appMetrics == null) {
            return;
        }
        // The original values are read before being overwritten, so their ratio, the user's font
        // scale, carries into the new scaled density.
        float appDensity = appMetrics.density;
        float appScaledDensity = appMetrics.scaledDensity;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            Display display = wm.getDefaultDisplay();
            // getRealSize reports the full physical size, and taking the smaller of x and y gives
            // the same base in portrait and landscape.
            display.getRealSize(point);
            mSmallestW = Math.min(point.x, point.y);
        } else {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            mSmallestW = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        // Example: a 1080 by 2340 display with defaultSize 360 gives mSmallestW 1080 and
        // targetDensity 3.0, so 360 dp spans the short side.
        targetDensity = mSmallestW / defaultSize;
        // With density 2.75, scaledDensity 3.025 (ratio 1.1) and target 3.0, the scaled density
        // becomes 3.3, keeping the font ratio.
        targetScaledDensity = appScaledDensity / appDensity * targetDensity;
        // 160 dpi is the baseline where one dp is one pixel, so density 3.0 gives densityDpi 480.
        targetDensityDpi = (int) (160 * targetDensity);
        // A non-positive target, such as a zero base side or a negative defaultSize, leaves the
        // metrics untouched.
        if (targetDensity > 0) {
            appMetrics.density = targetDensity;
            appMetrics.scaledDensity = targetScaledDensity;
            appMetrics.densityDpi = targetDensityDpi;
        }
        // The same targets are also written to the application's metrics, so they report the same
        // scale as the passed-in resources.
        if (Utils.Companion.getApplication().getResources() == null) {
            return;
        }
        final DisplayMetrics appDisplayMetrics = Utils.Companion.getApplication().getResources().getDisplayMetrics();
        if (targetDensity > 0) {
            appDisplayMetrics.density = targetDensity;
            appDisplayMetrics.scaledDensity = targetScaledDensity;
            appDisplayMetrics.densityDpi = targetDensityDpi;
        }
    }

    /**
     * 可以指定分辨率的方向
     *
     * @param context
     * @param resources
     * @param defaultSize
     * @param horizontal  是否是根据宽度进行适配
     */
    public static void adaptScreen(Context context, Resources resources,
                                   float defaultSize, boolean horizontal) {
        // Unlike adaptScreenSW, this path has no try/catch, so exceptions reach the caller.
        DisplayMetrics appDisplayMetrics = getDisplayMetrics(resources);
        resetValue(context, appDisplayMetrics, defaultSize, horizontal);
    }

    /**
     * Works like resetValueSW, but the horizontal flag picks the width or height instead of the
     * smaller side. Only the passed metrics are changed here, not the application's.
     */
    private static void resetValue(Context context,
                                   DisplayMetrics appDisplayMetrics,
                                   float defaultSize, boolean horizontal) {
        if (appDisplayMetrics == null) {
            return;
        }
        float appDensity = appDisplayMetrics.density;

        float appScaledDensity = appDisplayMetrics.scaledDensity;

        // System metrics are tried first; the window manager is consulted only when they are null.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        if (metrics != null) {
            mSmallestW = horizontal ? metrics.widthPixels : metrics.heightPixels;
        } else {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm.getDefaultDisplay() != null) {
                Display display = wm.getDefaultDisplay();
                display.getRealSize(point);
                // If the display is null, mSmallestW keeps the value from the previous call.
                mSmallestW = horizontal ? point.x : point.y;
            }
        }
        // Example: a portrait 1080 by 2340 screen with horizontal false and defaultSize 780 gives
        // 2340 / 780 = 3.0.
        targetDensity = mSmallestW / defaultSize;

        targetScaledDensity = appScaledDensity / appDensity * targetDensity;
        targetDensityDpi = (int) (160 * targetDensity);
        if (targetDensity > 0) {
            appDisplayMetrics.density = targetDensity;
            appDisplayMetrics.scaledDensity = targetScaledDensity;
            appDisplayMetrics.densityDpi = targetDensityDpi;
        }
    }

    private static DisplayMetrics getDisplayMetrics(final Resources resources) {
        final DisplayMetrics miuiTmpMetrics = getMiuiTmpMetrics(resources);
        if (miuiTmpMetrics != null)
            return miuiTmpMetrics;
        return resources.getDisplayMetrics();
    }

    /**
     * Try to get the not noncompat metrics from miui's Resources#mTmpMetrics
     * field.
     */
    private static DisplayMetrics getMiuiTmpMetrics(Resources resources) {
        // The first call detects the field and caches it, and later calls only read the cached
        // field.
        if (!isInitMiui) {
            DisplayMetrics miuiTmpMetrics = null;
            // Read mTmpMetrics from MiuiResources or XResources
            final String resClsName = resources.getClass().getSimpleName();
            // The match is on the runtime subclass's simple name; any other Resources class skips
            // reflection entirely.
            if ("MiuiResources".equals(resClsName)
                    || "XResources".equals(resClsName)) {
                try {
                    // The field is declared on the Resources base class, so it is looked up there
                    // rather than on the subclass.
                    mTmpMetricsField = Resources.class
                            .getDeclaredField("mTmpMetrics");
                    mTmpMetricsField.setAccessible(true);
                    Object tmp = mTmpMetricsField.get(resources);
                    if (tmp != null)
                        miuiTmpMetrics = (DisplayMetrics) tmp;
                } catch (Exception e) {
                }
            }
            // This flag is set whether or not the field was found, so a failed detection is never
            // retried.
            isInitMiui = true;
            return miuiTmpMetrics;
        } else {
            if (mTmpMetricsField == null)
                return null;
            try {
                // Later calls read the cached field from whichever Resources instance is passed. A
                // read failure returns null, and the caller then falls back to getDisplayMetrics.
                Object tmp = mTmpMetricsField.get(resources);
                if (tmp != null)
                    return (DisplayMetrics) tmp;
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Writes densityDpi into Bitmap's static sDefaultDensity by reflection. A missing class or
     * field is ignored silently, and only an access failure is printed.
     */
    private static void setBitmapDefaultDensity(int densityDpi) {
        try {
            Class classz = Class.forName("android.graphics.Bitmap");
            Field field = classz.getDeclaredField("sDefaultDensity");
            field.setAccessible(true);
            // 设置 Bitmap 的默认密度
            field.set(null, densityDpi);
            // This restores only the field's accessibility flag; the written static value stays in
            // place.
            field.setAccessible(false);
        } catch (final ClassNotFoundException e) {
        } catch (final NoSuchFieldException e) {
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 以 dpi 方式适配，默认竖屏以宽度为基准
     *
     * @param activity
     * @param width
     */
    public static void adaptScreen4VerticalSlide(Activity activity, int width) {
        adaptScreen(activity, width, true);
    }

    /**
     * 以 dpi 方式适配，默认横屏以高度为基准
     *
     * @param activity
     * @param height
     */
    public static void adaptScreen4HorizontalSlide(
            Activity activity, int height) {
        // Uses heightPixels as the base, so sizeInDp dp fill the activity's height.
        adaptScreen(activity, height, false);
    }

    /**
     * 以 dpi 方式适配
     *
     * @param activity
     * @param sizeInDp
     * @param defaultWidth true 默认竖屏以宽度为基准，false 默认横屏以高度为基准
     */
    private static void adaptScreen(Activity activity, int sizeInDp, boolean defaultWidth) {
        // The font ratio comes from the system metrics, which this class never writes, so repeated
        // calls do not compound an earlier override.
        DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics appDisplayMetrics = Utils.Companion.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        if (defaultWidth) {
            // Example: widthPixels 1080 and sizeInDp 360 give density 3.0, scaledDensity 3.0 times
            // the system ratio, and densityDpi 480.
            activityDisplayMetrics.density = activityDisplayMetrics.widthPixels / (float) sizeInDp;
        } else {
            activityDisplayMetrics.density = activityDisplayMetrics.heightPixels / (float) sizeInDp;
        }
        activityDisplayMetrics.scaledDensity = activityDisplayMetrics.density * (systemDisplayMetrics.scaledDensity / systemDisplayMetrics.density);
        activityDisplayMetrics.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * activityDisplayMetrics.density);

        // The application metrics copy the activity's values, so both report one scale.
        appDisplayMetrics.density = activityDisplayMetrics.density;
        appDisplayMetrics.scaledDensity = activityDisplayMetrics.scaledDensity;
        appDisplayMetrics.densityDpi = activityDisplayMetrics.densityDpi;
    }

    /**
     * 取消适配
     *
     * @param activity
     */
    public static void cancelAdaptScreen(Activity activity) {
        // Reverses adaptScreen, setCustomDensity and the application side of resetValueSW by
        // copying the system values into both metrics.
        DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics appDisplayMetrics = Utils.Companion.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();

        activityDisplayMetrics.density = systemDisplayMetrics.density;
        activityDisplayMetrics.scaledDensity = systemDisplayMetrics.scaledDensity;
        activityDisplayMetrics.densityDpi = systemDisplayMetrics.densityDpi;

        appDisplayMetrics.density = systemDisplayMetrics.density;
        appDisplayMetrics.scaledDensity = systemDisplayMetrics.scaledDensity;
        appDisplayMetrics.densityDpi = systemDisplayMetrics.densityDpi;
    }

    /**
     * 是否属于屏幕适配
     * @return
     */
    public static boolean isAdaptScreen() {
        DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics appDisplayMetrics = Utils.Companion.getApplication().getResources().getDisplayMetrics();
        // The check is an exact float inequality on density alone, so an override equal to the
        // system density reads as not adapted.
        return systemDisplayMetrics.density != appDisplayMetrics.density;
    }

    /**
     * 按宽度设置应用和 Activity 的密度
     *
     * @param activity
     * @param defaultWidth
     */
    public static void setCustomDensity(Activity activity, int defaultWidth) {
        final DisplayMetrics appDisplayMetrics = Utils.Companion.getApplication().getResources()
                .getDisplayMetrics();
        // The first call captures the application's current values and registers a callback. After
        // that, sNoncompatDensity is non-zero, so later calls skip this block.
        if (sNoncompatDensity == 0) {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
            Utils.Companion.getApplication()
                    .registerComponentCallbacks(new ComponentCallbacks() {
                        @Override
                        public void onConfigurationChanged(
                                Configuration newConfig) {
                            // On a configuration change with a positive font scale, the stored
                            // scaled density is re-read from the application metrics, so the ratio
                            // follows font-size changes.
                            if (newConfig != null
                                    && newConfig.fontScale > 0) {
                                sNoncompatScaledDensity = Utils.Companion.getApplication()
                                        .getResources().getDisplayMetrics().scaledDensity;
                            }
                        }

                        @Override
                        public void onLowMemory() {

                        }
                    });
        }
        // Example: widthPixels 1080 and defaultWidth 360 give 3.0. With stored values 2.75 and
        // 3.025, scaled density is 3.3 and densityDpi is 480. The 1.0f forces float division.
        final float targetDensity = appDisplayMetrics.widthPixels * 1.0f / defaultWidth;
        final float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
        final int targetDensityDpi = (int) (160 * targetDensity);
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        // The activity receives the same values as the application, unlike resetValue, which
        // changes only one metrics object.
        final DisplayMetrics activityDisplayMetrics = activity.getResources()
                .getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }
}
