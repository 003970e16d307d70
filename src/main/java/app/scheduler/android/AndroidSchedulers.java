package app.scheduler.android;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

/** Schedulers that execute on Android-specific threads. */
public final class AndroidSchedulers {
    /**
     * The holder class is initialised on first access, so the main-thread Handler is created
     * lazily and the JVM makes it thread-safe.
     */
    private static final class MainThreadHolder {
        static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), /*async*/ false);
    }

    /**
     * Read once, when this class is initialised.
     */
    private static final Scheduler mainThread = MainThreadHolder.scheduler;

    /** A scheduler which executes actions on the Android main thread. */
    public static Scheduler mainThread() {
        return mainThread;
    }
}
