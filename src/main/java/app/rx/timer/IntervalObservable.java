/*
 * Emits 0, 1, 2 and so on to each subscriber, the first value after initialDelay and the next ones
 * every period, and it never completes. subscribeActual gives the observer an IntervalObserver as
 * its Disposable before anything is scheduled. It then stores the scheduled task inside that
 * observer, so disposing the subscription cancels the periodic task.
 */
package app.rx.timer;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

/**
 * An Observable that emits an increasing count, starting at 0, after an initial delay and then once every period.
 */
public final class IntervalObservable extends Observable<Long> {

    final Scheduler scheduler;
    final long initialDelay;
    final long period;
    final TimeUnit unit;

    public IntervalObservable(long initialDelay, long period, TimeUnit unit, Scheduler scheduler) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(Observer<? super Long> observer) {
        IntervalObserver intervalObserver = new IntervalObserver(observer);
        observer.onSubscribe(intervalObserver);
        // A trampoline worker may run its tasks on the calling thread. The worker is therefore
        // stored before scheduling, so a dispose made during those runs can already cancel it.
        if (scheduler instanceof TrampolineScheduler) {
            Scheduler.Worker sw = scheduler.createWorker();
            intervalObserver.setResource(sw);
            sw.schedulePeriodically(intervalObserver, initialDelay, period, unit);
        } else {
            // Other schedulers get a direct periodic task, and the Disposable it returns is stored
            // for cancellation.
            intervalObserver.setResource(scheduler.schedulePeriodicallyDirect(intervalObserver, initialDelay, period, unit));
        }
    }

    static final class IntervalObserver extends AtomicReference<Disposable> implements Disposable, Runnable {

        final Observer<? super Long> downstream;
        /**
         * Counts per subscriber; it is touched only in run, and each emission increments it once.
         */
        long count;

        IntervalObserver(Observer<? super Long> downstream) {
            this.downstream = downstream;
        }

        public void setResource(Disposable dis) {
            // setOnce stores the resource only if none is set; if the subscription was already
            // disposed, the new resource is disposed at once.
            DisposableHelper.setOnce(this, dis);
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return get() == DisposableHelper.DISPOSED;
        }

        @Override
        public void run() {
            // Checked before every tick, so no values reach the observer after it disposes.
            if (get() != DisposableHelper.DISPOSED) {
                downstream.onNext(count++);
            }
        }
    }
}
