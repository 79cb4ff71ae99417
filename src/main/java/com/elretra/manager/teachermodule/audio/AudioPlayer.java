/*
 * Keeps one process-wide player that streams a configured url through a MediaPlayer it creates
 * again for each playback. Callers use getInstance, then configure, optionally setListener, then
 * play. play toggles: the same url stops playback if it is playing and restarts it otherwise,
 * while a new url silently stops the current sound first. Every stop goes through release, which
 * reports onCompletion only when given a listener, so stop notifies it while stopQuietly and
 * release do not.
 */
package com.elretra.manager.teachermodule.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

/**
 * 录音的播放
 * <p>
 * 配置：configure(Context context, String url, boolean looping)
 * <p>
 * 播放准备的回调：setListener(PlaybackListener listener)
 * 释放资源：stop() / stopQuietly()
 */

public class AudioPlayer {
    private static AudioPlayer instance;

    private MediaPlayer player = null;
    /**
     * The url of the last started playback, which play compares against to choose between toggling
     * and switching.
     */
    private String lastUrl;
    private String url;
    private Context context;
    private boolean looping;
    private AudioPlayer.PlaybackListener listener;
    /**
     * Set right after preparation is queued and cleared by every release.
     */
    private boolean playing;

    public static AudioPlayer getInstance() {

        if (instance == null) {
            synchronized (AudioPlayer.class) {
                instance = new AudioPlayer();
            }
        }
        return instance;
    }

    public AudioPlayer configure(Context context, String url, boolean looping) {
        // Writes to the static instance rather than this, so getInstance must have run before
        // configure.
        instance.url = url;
        instance.context = context;
        instance.looping = looping;
        return instance;
    }

    public AudioPlayer setListener(PlaybackListener listener) {
        this.listener = listener;
        return instance;
    }


    public void play() {
        if (TextUtils.isEmpty(this.url))
            throw new NullPointerException("url 不能为空");
        if (context == null)
            throw new NullPointerException("Context 不能为空");
        // For example, while url A plays, calling play again stops it and fires onCompletion. A
        // third call starts A from the beginning with a new MediaPlayer.
        if (url.equals(lastUrl)) {
            if (playing) {
                release(listener);
            } else {
                startPlayback(listener, looping);
            }
        } else {
            if (playing) {
                // Passing null keeps the listener from hearing onCompletion for the sound being
                // replaced.
                release(null);
            }
            startPlayback(listener, looping);

        }
    }


    public void playLooped(boolean looping) {
        // Always discards the current player silently and starts over, whatever the current state.
        release(null);
        startPlayback(listener, looping);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        release(listener);
    }

    private void startPlayback(final PlaybackListener listener, boolean isLooping) {
        player = new MediaPlayer();
        // The speakerphone is switched off before every start, undoing any earlier
        // setSpeakerMode(true).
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
            // playing turns true and onPrepared fires as soon as preparation is queued, not when
            // sound starts; playback itself starts in onPrepared.
            player.prepareAsync();
            playing = true;
            lastUrl = url;
            if (listener != null)
                listener.onPrepared();

            // On a natural end the player is released and the listener given to this start
            // receives onCompletion.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(listener);
                }
            });
        } catch (Exception e) {
            // A failure from setDataSource or prepareAsync reaches the listener as its message,
            // and playing and lastUrl are left as they were.
            if (listener != null)
                listener.onError(e.getMessage());
        }


    }

    /**
     * When nothing is playing, this only resets playing, and with a listener it still fires
     * onCompletion.
     */
    private void release(PlaybackListener listener) {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
        playing = false;
        if (listener != null)
            listener.onCompletion();

    }

    public void stopQuietly() {
        release(null);
    }

    public void release() {
        release(null);
    }

    /**
     * 外放(true)或听筒(false)
     */
    public void setSpeakerMode(boolean speakerOn) {
        // Needs a configured context; communication mode sends sound to the earpiece, and normal
        // mode with the speakerphone on sends it to the loudspeaker.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(speakerOn);
    }

    /**
     * onCompletion covers both stop and a natural end, and onError covers exceptions while setting
     * up a playback.
     */
    public interface PlaybackListener {
        void onCompletion();

        void onError(String e);

        void onPrepared();
    }


}
