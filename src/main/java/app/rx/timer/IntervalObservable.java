package app.rx.timer;

import app.disposables.b_2;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import y0.h_2;
import y0.k_2;
import y0.l_2;

/**
 * An Observable that emits an increasing count, starting at 0, after an initial delay and then once every period.
 */
public final class IntervalObservable extends h_2<Long> {

    final l_2 scheduler;
    final long initialDelay;
    final long period;
    final TimeUnit unit;

    public IntervalObservable(long initialDelay, long period, TimeUnit unit, l_2 scheduler) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void o(k_2<? super Long> observer) {
        IntervalObserver intervalObserver = new IntervalObserver(observer);
        // The observer receives this object before anything is scheduled, so it can dispose it
        // before the first tick.
        observer.b(intervalObserver);
        // Either branch stores the scheduled work's handle here, so dispose() reaches it.
        if (scheduler instanceof o1.d_2) {
            l_2.c_2 sw = scheduler.b();
            intervalObserver.setResource(sw);
            sw.d(intervalObserver, initialDelay, period, unit);
        } else {
            intervalObserver.setResource(scheduler.e(intervalObserver, initialDelay, period, unit));
        }
    }

    static final class IntervalObserver extends AtomicReference<b_2> implements b_2, Runnable {

        final k_2<? super Long> downstream;
        /**
         * Only touched from run. The first tick emits 0, then 1, 2 and so on.
         */
        long count;

        IntervalObserver(k_2<? super Long> downstream) {
            this.downstream = downstream;
        }

        public void setResource(b_2 dis) {
            DisposableHelper.e(this, dis);
        }

        @Override
        public void dispose() {
            DisposableHelper.a(this);
        }

        @Override
        public void run() {
            // A tick that fires after dispose emits nothing.
            if (get() != DisposableHelper.DISPOSED) {
                downstream.c(count++);
            }
        }
    }
}
