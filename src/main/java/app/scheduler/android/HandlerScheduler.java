package app.scheduler.android;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import y0.l_2;

/** Android scheduler backed by a {@link Handler}. */
final class HandlerScheduler extends l_2 {
    private final Handler handler;
    private final boolean async;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public l_2.c_2 b() {
        return new HandlerWorker(handler, async);
    }

    /**
     * Messages posted here carry no token. They can only be removed through the returned
     * ScheduledRunnable.
     */
    @SuppressLint("NewApi")
    @Override
    public b1.b_2 d(Runnable run, long delay, TimeUnit unit) {
        Objects.requireNonNull(run, "run == null");
        Objects.requireNonNull(unit, "unit == null");

        run = s1.a_2.p(run);
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }
        // toMillis truncates, e.g. 1500 microseconds becomes a 1 ms delay.
        handler.sendMessageDelayed(message, unit.toMillis(delay));
        return scheduled;
    }

    private static final class HandlerWorker extends l_2.c_2 {
        private final Handler handler;
        private final boolean async;

        /**
         * volatile so that a dispose() on another thread is seen by c() without locking.
         */
        private volatile boolean disposed;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @SuppressLint("NewApi")
        @Override
        public b1.b_2 c(Runnable run, long delay, TimeUnit unit) {
            Objects.requireNonNull(run, "run == null");
            Objects.requireNonNull(unit, "unit == null");

            // After disposal the worker posts nothing.
            if (disposed) {
                return b1.c_2.a();
            }

            run = s1.a_2.p(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.
            if (async) {
                message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return b1.c_2.a();
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            // The flag is set before the removal, so a concurrent c() either sees it or has its
            // message removed by the token sweep.
            disposed = true;
            handler.removeCallbacksAndMessages(this /* token */);
        }
    }

    /**
     * Acts both as the posted callback and as the handle that removes it again.
     */
    private static final class ScheduledRunnable implements Runnable, b1.b_2 {
        private final Handler handler;
        private final Runnable runnable;

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void dispose() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Throwables are caught here and handed to s1.a_2.n instead of escaping into the
            // handler's looper thread.
            try {
                runnable.run();
            } catch (Throwable t) {
                s1.a_2.n(t);
            }
        }
    }
}
