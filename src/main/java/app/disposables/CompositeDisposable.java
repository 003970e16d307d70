/*
 * Manages a group of disposables that can be added and removed until the group is disposed once,
 * which then disposes every member it still holds. The volatile disposed flag is checked before
 * and again inside the object's monitor, so quick exits skip locking while changes to the set
 * happen under the lock. After disposal, add disposes the incoming item itself rather than keeping
 * it. Failures from members during disposal are collected and thrown together only after every
 * member has been tried.
 */
package app.disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

import app.util.Preconditions;

public final class CompositeDisposable
        implements Disposable, DisposableContainer {

    /**
     * Created lazily on the first add and set back to null by dispose; it is only read or written
     * while holding this object's monitor.
     */
    OpenHashSet<Disposable> disposables;

    volatile boolean disposed;

    @Override
    public boolean remove(Disposable d) {
        // The item is disposed only if it was actually in the set, so removing an unknown item
        // leaves it untouched and returns false.
        if (!delete(d)) {
            return false;
        }
        d.dispose();
        return true;
    }

    @Override
    public boolean add(Disposable d) {
        Preconditions.checkNotNull(d, "disposable is null");
        // The unlocked check is a fast path; the second check inside the lock covers a dispose
        // that ran between the two.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }

        // disposed at this point
        d.dispose();
        // The caller hands over ownership, so an item added after disposal is disposed here and
        // false tells the caller it was not kept.
        return false;
    }

    @Override
    public boolean delete(Disposable d) {
        Preconditions.checkNotNull(d, "disposables is null");
        // Unlike remove, a deleted item is only dropped from the set and is not disposed.
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = disposables;
            if (set == null || !set.remove(d)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Every member is disposed even if earlier ones throw; fatal errors are rethrown at once and
     * the rest are collected.
     */
    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        for (Object o : set.keys()) {
            // instanceof is false for null, so empty slots in the hash set's key array are
            // skipped.
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                // A single failure is rethrown directly or wrapped as unchecked, while two or more
                // are thrown together as a CompositeException.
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
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The flag is set and the set detached inside the lock, so only one caller ever
            // receives the set to dispose.
            disposed = true;
            set = disposables;
            disposables = null;
        }

        // Members are disposed outside the lock, so their dispose calls do not run while this
        // monitor is held.
        disposeAll(set);
    }

    public boolean isDisposed() {
        return disposed;
    }
}
