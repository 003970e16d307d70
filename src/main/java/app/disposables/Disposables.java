/*
 * Factory methods that return a shared no-op disposable or one that runs a given Runnable when it
 * is disposed.
 */
package app.disposables;

import app.util.Preconditions;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class Disposables {

    public static Disposable empty() {
        return EmptyDisposable.INSTANCE;
    }

    public static Disposable fromRunnable(Runnable run) {
        Preconditions.checkNotNull(run, "run is null");

        return io.reactivex.disposables.Disposables.fromRunnable(run);
    }
}
