/*
 * Holds a value in an AtomicReference and treats null as disposed; dispose clears it with
 * getAndSet, so disposeValue runs at most once even under concurrent calls.
 */
package app.disposables;

import app.util.Preconditions;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

    ReferenceDisposable(T value) {
        super(Preconditions.checkNotNull(value, "value is null"));
    }

    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        // The plain read skips the atomic swap when the value is already gone.
        if (get() != null) {
            T old = getAndSet(null);
            if (old != null) {
                disposeValue(old);
            }
        }
    }

    protected abstract void disposeValue(T value);
}
