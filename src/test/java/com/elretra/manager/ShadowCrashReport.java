package com.elretra.manager;

import android.content.Context;
import com.tencent.bugly.crashreport.CrashReport;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: a phone reports crashes to the crash-report service; the host has no such service. */
@Implements(CrashReport.class)
public class ShadowCrashReport {
  /**
   * Does nothing, so the app's start-up call never reaches the real crash-report service.
   */
  @Implementation public static void initCrashReport(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {}
}
