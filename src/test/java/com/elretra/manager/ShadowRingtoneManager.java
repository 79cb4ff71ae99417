package com.elretra.manager;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** The host's part: a phone has its notification sound to play; the host has no sounds, so it hands out a silent one. */
@Implements(RingtoneManager.class)
public class ShadowRingtoneManager {
  /**
   * The uri is ignored: every request gets a new ringtone instance.
   */
  @Implementation public static Ringtone getRingtone(Context context, Uri ringtoneUri) {
    return Shadow.newInstanceOf(Ringtone.class);
  }

  /** The silent sound: playing it does nothing. */
  @Implements(Ringtone.class)
  public static class ShadowSilentRingtone {
    /**
     * Playing does nothing, so a notification in a test makes no sound.
     */
    @Implementation public void play() {}
  }
}
