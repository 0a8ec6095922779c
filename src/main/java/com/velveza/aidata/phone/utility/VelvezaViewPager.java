/*
 * A ViewPager whose touch handling catches IllegalArgumentException thrown by the base class,
 * prints it and reports the event as neither handled nor intercepted, so the exception does not
 * escape to the caller.
 */
package com.velveza.aidata.phone.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VelvezaViewPager extends ViewPager {

  public VelvezaViewPager(Context context) {
    super(context);
  }

  public VelvezaViewPager(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = false;
    try {
      result = super.onTouchEvent(event);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    boolean result = false;
    try {
      // On an exception result stays false, so the touch stream is left to the child views.
      result = super.onInterceptTouchEvent(event);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return result;
  }
}
