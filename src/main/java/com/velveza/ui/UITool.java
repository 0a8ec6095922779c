/*
 * Reads the screen size from the context's display metrics, either in pixels or as a physical
 * diagonal in inches.
 */
package com.velveza.ui;

import android.content.Context;
import android.util.DisplayMetrics;

public class UITool {
    public static final double ROTATE_DEVICE_INCH = 6.5;

    public static double getDeviceInch(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch gives inches per side. For example, 1080 px at 400 dpi
        // is 2.7 in and 1920 px is 4.8 in, so the diagonal is sqrt(7.29 + 23.04), about 5.51 in.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
