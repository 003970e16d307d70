package app.scheduler.android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import y0.l_2;

/** Schedulers that execute on Android-specific threads. */
public final class AndroidSchedulers {
    /**
     * The holder class is initialised on first access, so the main-thread Handler is created
     * lazily and the JVM makes it thread-safe.
     */
    private static final class MainThreadHolder {
        static final l_2 scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), /*async*/ false);
    }

    /**
     * The result of z0.a_2.d is computed once, when this class is initialised.
     */
    private static final l_2 mainThread = z0.a_2.d(new Callable<l_2>() {
        @Override
        public l_2 call() throws Exception {
            return MainThreadHolder.scheduler;
        }
    });

    /** A scheduler which executes actions on the Android main thread. */
    public static l_2 mainThread() {
        return z0.a_2.e(mainThread);
    }
}
