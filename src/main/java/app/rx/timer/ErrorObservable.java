package app.rx.timer;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

import y0.h_2;
import y0.k_2;

/**
 * Signals the error callable's returned Throwable to subscribers.
 *
 * @param <T> the value type
 */
public final class ErrorObservable<T> extends h_2<T> {
    final Callable<? extends Throwable> errorSupplier;

    public ErrorObservable(Callable<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    public void o(k_2<? super T> observer) {
        Throwable error;
        try {
            // The supplier runs once per subscription, so each observer may receive a new
            // Throwable.
            error = g1.b_2.d(errorSupplier.call(),
                    "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable t) {
            // If the supplier itself throws, that throwable is the one signalled.
            error = t;
            c1.a_2.b(error);
        }
        EmptyDisposable.a(error, observer);
    }
}
