package app.rx.timer;

import app.disposables.b_2;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import y0.h_2;
import y0.k_2;
import y0.l_2;

/**
 * Observable which emits 0 once after {@link #delay} in {@link #unit} on the given {@link #scheduler}, then completes.
 */
public final class TimerObservable extends h_2<Long> {
    final TimeUnit unit;
    final l_2 scheduler;
    final long delay;

    public TimerObservable(long delay, TimeUnit unit, l_2 scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void o(k_2<? super Long> observer) {
        TimerObserver parent = new TimerObserver(observer);
        // The observer receives this object before the delay is scheduled, so it can dispose it
        // early.
        observer.b(parent);
        parent.setResource(scheduler.d(parent, delay, unit));
    }

    static final class TimerObserver
            extends AtomicReference<b_2>
            implements b_2, Runnable {

        final k_2<? super Long> downstream;

        TimerObserver(k_2<? super Long> actual) {
            this.downstream = actual;
        }

        public boolean isDisposed() {
            return get() == DisposableHelper.DISPOSED;
        }

        @Override
        public void dispose() {
            DisposableHelper.a(this);
        }

        @Override
        public void run() {
            // Disposing before the delay elapses suppresses both the value and completion.
            if (!isDisposed()) {
                downstream.c(0L);
                // After the single emission, the task's handle is swapped for the empty
                // placeholder without disposing it. The finished task is no longer held, and
                // isDisposed stays false.
                lazySet(EmptyDisposable.INSTANCE);
                downstream.onComplete();
            }
        }

        public void setResource(b_2 d) {
            DisposableHelper.f(this, d);
        }
    }
}
