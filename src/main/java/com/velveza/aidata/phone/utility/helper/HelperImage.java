/*
 * Decodes bitmaps from bytes or files with one shared set of reduced-size options, and gives an
 * ImageView a drawable that changes with its pressed or focused state.
 */
package com.velveza.aidata.phone.utility.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import java.io.File;

public class HelperImage {

    public static BitmapFactory.Options getBitmapOption() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // A sample size of 2 halves each dimension, so a 4000 by 3000 image decodes as 2000 by
        // 1500, a quarter of the pixels.
        opts.inSampleSize = 2;
        return opts;
    }

    public static Bitmap getBitmap(byte[] buffer) {
        BitmapFactory.Options opts = getBitmapOption();
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
    }

    public static Bitmap getBitmap(String filePath) {
        Bitmap bitmap = null;
        File file = new File(filePath);
        // A missing file gives null without calling the decoder.
        if (file.exists()) {
            BitmapFactory.Options opts = getBitmapOption();
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        }

        return bitmap;
    }

    public static void setSelector(Context context, ImageView imageView, int pressedRes, int focusedRes,
                                   int normalRes) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                context.getResources().getDrawable(pressedRes));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                context.getResources().getDrawable(focusedRes));
        // StateListDrawable uses the first state that matches, so the empty state set has to come
        // last to act as the fallback for the two states above.
        stateListDrawable.addState(new int[]{}, context.getResources().getDrawable(normalRes));
        imageView.setImageDrawable(stateListDrawable);
    }

}
