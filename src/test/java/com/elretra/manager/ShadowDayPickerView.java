package com.elretra.manager;
import android.view.View;
import android.view.ViewGroup;
import org.robolectric.annotation.Implementation; import org.robolectric.annotation.Implements; import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
/** The host's part: a phone's calendar pages in its month before laying it out; the JVM host lays out an empty pager, so the month's frame is laid out plainly. */
@Implements(className = "android.widget.DayPickerView", isInAndroidSdk = false)
public class ShadowDayPickerView extends ShadowViewGroup {
  @RealObject private ViewGroup real;
  /**
   * Lays every child over the whole frame from its own origin: bounds 10 to 330 across give each
   * child a width of 320.
   */
  @Implementation protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    for (int i = 0; i < real.getChildCount(); i++) {
      View child = real.getChildAt(i);
      child.layout(0, 0, right - left, bottom - top);
    }
  }
}
