/*
 * On each subscription, calls the supplier and delivers the resulting Throwable to the observer
 * through onSubscribe followed by onError, with no values emitted. If the supplier itself throws,
 * that throwable is delivered instead.
 */
package app.rx.timer;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Signals the error callable's returned Throwable to subscribers.
 *
 * @param <T> the value type
 */
public final class ErrorObservable<T> extends Observable<T> {
    /**
     * Called anew on every subscription, so each subscriber can receive a distinct Throwable.
     */
    final Callable<? extends Throwable> errorSupplier;

    public ErrorObservable(Callable<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        Throwable error;
        try {
            error = app.util.Preconditions.checkNotNull(errorSupplier.call(),
                    "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable t) {
            error = t;
            // Fatal errors are rethrown here instead of being delivered as onError.
            io.reactivex.exceptions.Exceptions.throwIfFatal(error);
        }
        EmptyDisposable.error(error, observer);
    }
}
