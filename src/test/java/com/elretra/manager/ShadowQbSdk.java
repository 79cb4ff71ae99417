package com.elretra.manager;

import android.content.Context;
import com.tencent.smtt.sdk.QbSdk;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: a phone downloads the X5 web core from its maker; the host has none and uses the system WebView. */
@Implements(QbSdk.class)
public class ShadowQbSdk {
  @Implementation public static void setDownloadWithoutWifi(boolean b) {}
  /**
   * Both callbacks run at once, core before view; false reports that the X5 core did not load.
   */
  @Implementation public static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
    callback.onCoreInitFinished();
    callback.onViewInitFinished(false);
  }
}
