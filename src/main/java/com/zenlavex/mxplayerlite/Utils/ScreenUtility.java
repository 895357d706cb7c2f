/*
 * Measures the default display and returns width or height either in pixels or as dots per inch
 * along that axis, selected by the PIXEL or DPI constant.
 */
package com.zenlavex.mxplayerlite.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtility {
    public static final String PIXEL = "pixel";
    public static final String DPI = "dpi";

    public static float getDeviceWidth(Context context, String deviceWidthUnit) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // An unrecognised unit returns -1, and a null unit throws NullPointerException because a
        // switch on a null String does.
        switch (deviceWidthUnit) {
            case DPI:
                return metrics.xdpi;
            case PIXEL:
                return metrics.widthPixels;
        }
        return -1;
    }

    public static float getDeviceHeight(Context context, String deviceHeightUnit) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // For height, DPI maps to ydpi and PIXEL maps to heightPixels, and any other value falls
        // through to -1.
        switch (deviceHeightUnit) {
            case DPI:
                return metrics.ydpi;
            case PIXEL:
                return metrics.heightPixels;
        }
        return -1;
    }
}
