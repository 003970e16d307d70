/*
 * Records microphone audio to an .m4a file in a recordings folder and passes amplitude readings to
 * a listener. start prepares and starts the recorder, then subscribes to its amplitude stream,
 * reporting each reading with elapsed seconds that exclude paused time. pause and resume reach the
 * underlying MediaRecorder by reflection and need API 24. The recording state is a static field
 * shared by every wrapper, and start must run before pause, resume or stop, since they use the
 * recorder it sets.
 */
package com.sellelor.podcast.studio.ui.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.github.piasy.rxandroidaudio.AudioRecorder;
import com.github.piasy.rxandroidaudio.RxAmplitude;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.reflect.Field;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import io.reactivex.disposables.Disposable;

import app.scheduler.android.AndroidSchedulers;

import app.schedulers.SchedulerRegistry;

import app.util2.PodcastUtils;

public class AudioRecorderWrapper {
    private Context context;
    private AudioRecorder recorder;
    private File outputFile;
    private Disposable amplitudeSubscription;
    /**
     * Wall-clock milliseconds of the latest pause, read by resume.
     */
    private long pausedAt = 0;

    /**
     * Seconds spent paused since start, subtracted from recorder progress; stopRecordingInternal
     * resets it to 0.
     */
    private long pausedSeconds = 0;

    public enum State {
        STOPPED,
        RECORDING,
        PAUSED
    }

    /**
     * Static, so getState and isActive report whatever state any wrapper set last.
     */
    private static State currentState = State.STOPPED;


    public static State getState() {
        return currentState;
    }

    public static boolean isActive() {
        return getState() == State.RECORDING || getState() == State.PAUSED;
    }


    public interface AmplitudeListener {
        void onAmplitude(int level, long elapsedSeconds);
    }

    public AudioRecorderWrapper(Context context) {
        this.context = context;
    }

    /**
     * Installed as the recorder's error listener; each error code is recorded in Crashlytics as a
     * non-fatal exception.
     */
    private static void reportError(int errorCode) {
        FirebaseCrashlytics.getInstance().recordException(new AudioRecorderException("Error in recorder: " + errorCode));
    }

    /**
     * Drops readings while paused or stopped. Elapsed time is recorder progress minus paused
     * seconds: progress 90 with 15 seconds paused reports 75.
     */
    private void notifyAmplitude(AmplitudeListener amplitudeListener, Integer amplitude) throws Exception {
        if (currentState == State.RECORDING)
            amplitudeListener.onAmplitude(amplitude, recorder.progress() - pausedSeconds);
    }

    /**
     * Resets the pause total so the next start counts elapsed time from zero.
     */
    private void stopRecordingInternal(CompletableEmitter emitter) throws Exception {
        recorder.stopRecord();
        currentState = State.STOPPED;
        amplitudeSubscription.dispose();
        pausedSeconds = 0;
    }

    /**
     * Reads the private mRecorder field of the library's AudioRecorder by reflection; if it is
     * missing or inaccessible, the exception reaches pause or resume, which only print it.
     */
    private MediaRecorder getMediaRecorder() throws NoSuchFieldException, IllegalAccessException {
        Class<?> recorderClass = recorder.getClass();
        Field field = recorderClass.getDeclaredField("mRecorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(recorder);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void pause() {
        try {
            getMediaRecorder().pause();
            currentState = State.PAUSED;
            pausedAt = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void resume() {
        try {
            getMediaRecorder().resume();
            currentState = State.RECORDING;
            long resumedAt = System.currentTimeMillis();
            long delta = resumedAt - pausedAt;
            // The paused span is rounded to whole seconds: 2,600 ms adds 3.
            pausedSeconds += Math.round(delta * .001f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AudioRecorder prepareRecorder(@NonNull String outputName) {
        outputFile = createOutputFile(outputName);
        AudioRecorder audioRecorder = AudioRecorder.getInstance();
        // Configures microphone input, an MPEG-4 container and HE-AAC encoding, writing to
        // outputFile.
        audioRecorder.prepareRecord(
                MediaRecorder.AudioSource.MIC,
                MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.AudioEncoder.HE_AAC,
                outputFile);
        return audioRecorder;
    }

    File createOutputFile(String outputName) {
        String storageDir = PodcastUtils.getStorageDirectory(context) + File.separator + "recordings";
        // Ignores the mkdirs result; it is false when the folder already exists.
        //noinspection ResultOfMethodCallIgnored
        new File(storageDir).mkdirs();
        // Gives a path such as <storage>/recordings/episode1.m4a.
        return new File(storageDir + File.separator + outputName + ".m4a");
    }

    /**
     * Does nothing before the first start, since start is what sets outputFile.
     */
    void deleteOutput() {
        if (outputFile != null)
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
    }

    public static class AudioRecorderException extends Exception {
        AudioRecorderException(String msg) {
            super(msg);
        }
    }

    public void start(String filename, AmplitudeListener amplitudeListener) {
        recorder = prepareRecorder(filename);
        recorder.setOnErrorListener(AudioRecorderWrapper::reportError);
        // The recorder answers false, not an exception, when it cannot prepare or start.
        if (!recorder.startRecord())
            throw new IllegalStateException("The recorder did not start");
        // The state becomes RECORDING only after startRecord has succeeded.
        currentState = State.RECORDING;
        // Readings are produced through the registry's trampoline scheduler and delivered on the
        // Android main thread; stream errors are only printed.
        amplitudeSubscription = RxAmplitude.from(recorder)
                .subscribeOn(SchedulerRegistry.trampolineScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        amplitude -> notifyAmplitude(amplitudeListener, amplitude),
                        t -> t.printStackTrace()
                );
    }

    /**
     * Runs stopRecordingInternal inside a Completable through the trampoline scheduler; it needs
     * the recorder and subscription that start sets.
     */
    void stop() {
        Completable.create(emitter -> stopRecordingInternal(emitter))
                .subscribeOn(SchedulerRegistry.trampolineScheduler())
                .subscribe();
    }
}
