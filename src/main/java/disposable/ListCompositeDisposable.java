package disposable;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.util.Preconditions;

/**
 * A {@link Disposable} container that allows adding/removing Disposables in a thread-safe way
 * and guarantees disposal (disposes the Disposable added after disposal).
 */
public final class ListCompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created lazily on first add and set to null on dispose; read and written only while holding
     * this.
     */
    List<Disposable> disposables;

    /**
     * Volatile so the unlocked fast-path checks see disposal; each is repeated under the lock
     * because dispose may race.
     */
    volatile boolean disposed;

    /**
     * Removes the given disposable if it is part of this container, without disposing it.
     *
     * @param d the disposable to remove, not null
     * @return true if the operation was successful
     */
    public boolean remove(Disposable d) {
        Preconditions.checkNotNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> list = disposables;
            if (list == null || !list.remove(d)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean add(Disposable disposable) {
        Preconditions.checkNotNull(disposable, "d is null");
        // After disposal, add disposes the argument at once and returns false, so nothing added
        // late stays live.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> list = disposables;
                    if (list == null) {
                        list = new LinkedList<>();
                        disposables = list;
                    }
                    list.add(disposable);
                    return true;
                }
            }
        }
        // shortcut if already disposed
        disposable.dispose();
        return false;
    }

    /**
     * Removes and disposes the given disposable if it is part of this container.
     *
     * @param d the disposable to remove and dispose, not null
     * @return true if the operation was successful
     */
    public boolean removeAndDispose(Disposable d) {
        // Disposes d only if this container still held it; after container disposal it returns
        // false and leaves d untouched.
        if (remove(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    /**
     * Disposes every entry even when some throw. A single failure goes to
     * ExceptionHelper.wrapOrThrow; several are wrapped in one CompositeException.
     */
    void disposeAll(List<Disposable> disposables) {

        if (disposables == null) {
            return;
        }


        List<Throwable> errors = null;
        for (Disposable d : disposables) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> list;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            // The list is detached under the lock and disposed outside it, so callbacks never run
            // while this monitor is held.
            list = disposables;
            disposables = null;
        }
        disposeAll(list);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
