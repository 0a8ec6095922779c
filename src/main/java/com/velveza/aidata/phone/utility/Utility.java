/*
 * Unrelated static helpers: StrictMode switching, image-loader display options with a first-show
 * fade, free-space and dp conversion, and URL-encoding of values.
 */
package com.velveza.aidata.phone.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Utility {

    public static void setStrictMode(boolean enable) {
        // Enabling turns on the default thread and VM policies; disabling relaxes only the thread
        // policy and leaves any VM policy in place.
        if (enable) {
            StrictMode.enableDefaults();
        } else {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        }
    }

    public static DisplayImageOptions setBitmapOptions() {
        // RGB_565 uses two bytes per pixel instead of four but drops alpha, so transparent images
        // lose their transparency.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Fades an image in the first time it is shown.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static, so it is shared by every listener; a URI fades only on its first successful load
         * while the process lives.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null && !displayedImages.contains(imageUri)) {
                FadeInBitmapDisplayer.animate((ImageView) view, 500);
                displayedImages.add(imageUri);
            }
        }
    }

    /**
     * Free space of the volume holding path, in MB.
     */
    public static long getStorageFreeSize(String path) {
        StatFs stat = new StatFs(path);
        // Integer division floors the result: 1572863999 bytes gives 1499 MB.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static int convertDpToPixel(int dp, Context context) {
        // The cast truncates: 3 dp at density 2.625 is 7.875, which is returned as 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String urlEncoder(String value) {
        try {
            // URLEncoder turns spaces into "+"; swapping those for "%20" touches only spaces,
            // because a literal "+" has already become "%2B".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
