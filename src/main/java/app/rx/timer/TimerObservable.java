/*
 * Each subscription schedules one task after the delay; the task emits 0 and then completes. The
 * observer receives the TimerObserver as its Disposable before scheduling, and disposing it before
 * the task runs cancels the task.
 */
package app.rx.timer;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

/**
 * Observable which emits 0 once after {@link #delay} in {@link #unit} on the given {@link #scheduler}, then completes.
 */
public final class TimerObservable extends Observable<Long> {
    final TimeUnit unit;
    final Scheduler scheduler;
    final long delay;

    public TimerObservable(long delay, TimeUnit unit, Scheduler scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(Observer<? super Long> observer) {
        TimerObserver parent = new TimerObserver(observer);
        observer.onSubscribe(parent);
        // onSubscribe comes first, so the downstream can dispose before the task is even
        // scheduled.
        parent.setResource(scheduler.scheduleDirect(parent, delay, unit));
    }

    static final class TimerObserver
            extends AtomicReference<Disposable>
            implements Disposable, Runnable {

        final Observer<? super Long> downstream;

        TimerObserver(Observer<? super Long> actual) {
            this.downstream = actual;
        }

        public boolean isDisposed() {
            return get() == DisposableHelper.DISPOSED;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public void run() {
            if (!isDisposed()) {
                downstream.onNext(0L);
                // Replaces the finished task's reference before completion, so a later dispose
                // does not cancel the task that is already running here.
                lazySet(EmptyDisposable.INSTANCE);
                downstream.onComplete();
            }
        }

        public void setResource(Disposable d) {
            // If the downstream already disposed, trySet disposes the newly scheduled task instead
            // of storing it.
            DisposableHelper.trySet(this, d);
        }
    }
}
