// Stand-in for the PhotoView 2 library (com.github.chrisbanes.photoview), which is not served: an ImageView whose double tap toggles a 2x zoom while zoomable.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class PhotoView extends AppCompatImageView {

    private boolean zoomable = true;
    private boolean zoomed;
    private ScaleType baseScaleType;
    private GestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleZoom(e.getX(), e.getY());
                return true;
            }
        });
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable && zoomed) {
            toggleZoom(0, 0);
        }
    }

    private void toggleZoom(float x, float y) {
        if (zoomed) {
            setScaleType(baseScaleType);
        } else {
            baseScaleType = getScaleType();
            Matrix matrix = new Matrix(getImageMatrix());
            // Unlike PhotoView, which also zooms by pinch and whose double tap steps through
            // 1.75x, then 3x, then back to 1x, this stub only toggles a fixed 2x zoom about the
            // tapped point.
            matrix.postScale(2f, 2f, x, y);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        zoomed = !zoomed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomable) {
            detector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
