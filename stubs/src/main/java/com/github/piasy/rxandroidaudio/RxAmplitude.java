// Stand-in for RxAndroidAudio's RxAmplitude (not served): the recorder's level every 200 ms.
package com.github.piasy.rxandroidaudio;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

public final class RxAmplitude {
    static final int AMPLITUDE_MAX_LEVEL = 2048;
    static final long INTERVAL_MS = 200;

    private RxAmplitude() {
    }

    /** Emits getMaxAmplitude() / 2048 (0 to 15) every 200 ms until disposed. */
    public static Observable<Integer> from(AudioRecorder recorder) {
        return Observable.interval(INTERVAL_MS, TimeUnit.MILLISECONDS)
                .map(tick -> recorder.getMaxAmplitude() / AMPLITUDE_MAX_LEVEL);
    }
}
