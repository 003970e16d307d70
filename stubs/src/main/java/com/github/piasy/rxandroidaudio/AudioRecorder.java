// Stand-in for RxAndroidAudio's AudioRecorder (not served): one shared MediaRecorder that records
// into a file; AudioRecorderWrapper reads the private field mRecorder by reflection.
package com.github.piasy.rxandroidaudio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class AudioRecorder {
    public static final int ERROR_SDCARD_ACCESS = 1;
    public static final int ERROR_INTERNAL = 2;
    public static final int ERROR_NOT_PREPARED = 3;

    private static final String TAG = "AudioRecorder";
    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private MediaRecorder mRecorder;
    private OnErrorListener onErrorListener;
    private boolean started;
    private long startedAt;

    public interface OnErrorListener {
        void onError(int error);
    }

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Sets up a new recorder for the file, ending any earlier recording; false when it fails. */
    public synchronized boolean prepareRecord(int audioSource, int outputFormat, int audioEncoder, File outputFile) {
        stopRecord();
        mRecorder = new MediaRecorder();
        mRecorder.setOnErrorListener((mr, what, extra) -> notifyError(ERROR_INTERNAL));
        try {
            mRecorder.setAudioSource(audioSource);
            mRecorder.setOutputFormat(outputFormat);
            mRecorder.setAudioEncoder(audioEncoder);
            mRecorder.setOutputFile(outputFile.getAbsolutePath());
            mRecorder.prepare();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "prepareRecord", e);
            release();
            notifyError(ERROR_SDCARD_ACCESS);
        } catch (RuntimeException e) {
            Log.w(TAG, "prepareRecord", e);
            release();
            notifyError(ERROR_INTERNAL);
        }
        return false;
    }

    public synchronized boolean startRecord() {
        if (mRecorder == null) {
            notifyError(ERROR_NOT_PREPARED);
            return false;
        }
        try {
            mRecorder.start();
            started = true;
            startedAt = System.currentTimeMillis();
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "startRecord", e);
            release();
            notifyError(ERROR_INTERNAL);
            return false;
        }
    }

    /** Ends the recording; returns its length in whole seconds, or -1 when nothing was recorded. */
    public synchronized int stopRecord() {
        if (mRecorder == null) return -1;
        int length = -1;
        if (started) {
            try {
                mRecorder.stop();
                length = progress();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopRecord", e);
            }
        }
        release();
        return length;
    }

    /** Whole seconds since the recording started, 0 when not recording. */
    public synchronized int progress() {
        return started ? (int) ((System.currentTimeMillis() - startedAt) / 1000) : 0;
    }

    public synchronized int getMaxAmplitude() {
        if (!started) return 0;
        try {
            return mRecorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void release() {
        if (mRecorder != null) mRecorder.release();
        mRecorder = null;
        started = false;
    }

    private void notifyError(int error) {
        if (onErrorListener != null) onErrorListener.onError(error);
    }
}
