/*
 * Plays one audio URL at a time through a shared singleton wrapped around an Android MediaPlayer.
 * Callers use getInstance, then init with a context, url and loop flag, optionally setListener,
 * then play. play compares the url with the last one started. The same url toggles between
 * stopping and starting, while a new url quietly stops any current sound and starts the new one.
 * The playing flag and lastUrl hold the shared state, and the callback hears start, stop and error
 * events.
 */
package com.elretra.manager.parentmodule.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

public class AudioPlayer {
    private MediaPlayer player = null;
    private static AudioPlayer instance;
    private String url;
    private boolean loop;
    private boolean playing;
    private Context context;
    private String lastUrl;
    private PlaybackCallback callback;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                instance = new AudioPlayer();
            }
        }
        return instance;
    }

    /**
     * Writes into the static instance rather than this and returns it, so getInstance must have
     * run before this is called.
     */
    public AudioPlayer init(Context context, String url, boolean loop) {
        instance.url = url;
        instance.context = context;
        instance.loop = loop;
        return instance;
    }

    public AudioPlayer setListener(PlaybackCallback listener) {
        this.callback = listener;
        return instance;
    }

    public void play() {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url 不能为空");
        }

        if (context == null) {
            throw new NullPointerException("Context 不能为空");
        }
        // With the same url, a second play() acts as a toggle: while playing it stops and reports
        // onStop, and otherwise it starts again.
        if (url.equals(lastUrl)) {
            if (playing) {
                stopPlayer(callback);
            } else {
                startPlayer(callback, loop);
            }
        } else {
            // Passing null here means switching tracks fires no onStop before the new track's
            // onStart.
            if (playing) stopPlayer(null);
            startPlayer(callback, loop);
        }


    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        stopPlayer(callback);
    }

    /**
     * Builds a fresh MediaPlayer each time and prepares it asynchronously, so sound begins later
     * in onPrepared. The playing flag, lastUrl and onStart are all set as soon as prepareAsync
     * returns. If setDataSource or prepareAsync throws, onError receives the message and playing
     * keeps its old value.
     */
    private void startPlayer(final PlaybackCallback callback, boolean isLoop) {
        player = new MediaPlayer();
        //关闭免提
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);


        try {
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
            playing = true;
            lastUrl = url;
            if (callback != null) {
                callback.onStart();
            }

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Natural end of playback goes through the same stop and release path, so the
                    // listener hears onStop.
                    stopPlayer(callback);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }

    }

    /**
     * Stops and releases the player only if one exists, but it always clears playing. A null
     * callback keeps the stop silent.
     */
    private void stopPlayer(PlaybackCallback callback) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        playing = false;
        if (callback != null) {
            callback.onStop();
        }

    }

    /**
     * Tears down without any onStop notification.
     */
    public void release() {
        stopPlayer(null);
    }


    public interface PlaybackCallback {

        void onError(String msg);

        void onStart();

        void onStop();
    }
}
