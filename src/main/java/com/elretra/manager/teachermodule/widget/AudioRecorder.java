/*
 * Wraps MediaRecorder to record microphone audio as AMR-NB into a file named with a timestamp.
 * start must come first: it builds the path, prepares and starts the recorder and notes the start
 * time. stop or cancel then release the recorder, and cancel also deletes the file.
 */
package com.elretra.manager.teachermodule.widget;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * 录音: start 开始录到文件并返回路径, stop 结束并返回时长(秒), cancel 放弃并删除文件
 */
public class AudioRecorder {
    private final Handler handler;
    private MediaRecorder recorder;
    private String path;
    public long startTime;

    public AudioRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * @param dir    录音目录, 为空时用应用的缓存目录
     * @param prefix 文件名前缀
     */
    public String start(String dir, String prefix, Application application) throws IOException {
        // A null dir means the external cache, falling back to the internal cache when
        // getExternalCacheDir returns null.
        File folder = dir == null ? application.getExternalCacheDir() : new File(dir);
        if (folder == null) {
            folder = application.getCacheDir();
        }
        folder.mkdirs();
        // The name is prefix, underscore, current milliseconds and ".amr", e.g. prefix "rec" gives
        // "rec_" followed by the time.
        path = new File(folder, prefix + "_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
        startTime = System.currentTimeMillis();
        return path;
    }

    /**
     * 结束录音, 返回录音秒数
     */
    public int stop() {
        release();
        // Elapsed seconds are truncated, so a 2.9 s recording reports 2.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public void cancel() {
        release();
        if (path != null) {
            new File(path).delete();
            path = null;
        }
    }

    private void release() {
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // e.g. when stopped right after start; it is caught so release still runs.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }
}
