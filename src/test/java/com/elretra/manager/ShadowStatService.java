package com.elretra.manager;

import android.content.Context;
import com.baidu.mobstat.StatService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: a phone sends usage statistics to the statistics service; the host has no such service. */
@Implements(StatService.class)
public class ShadowStatService {
  /**
   * Does nothing, so starting the app under test sends no usage statistics.
   */
  @Implementation public static void start(Context context) {}
}
