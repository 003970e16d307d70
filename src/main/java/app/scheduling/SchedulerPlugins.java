/*
 * Routes scheduler creation and scheduler values through two optional, globally shared hooks.
 * initScheduler either calls the supplied Callable directly or hands it to the init hook, while
 * decorateScheduler passes a scheduler through the other hook or returns it unchanged. Both reject
 * null input, creation also rejects a null result, and any throwable from a hook or Callable is
 * rethrown through Exceptions.propagate.
 */
package app.scheduling;

import functional.Function;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;

public final class SchedulerPlugins {

    /**
     * Each handler is null when no hook is installed; each public method reads the volatile field
     * once into a local, so the handler it checks is the same one it applies.
     */
    private static volatile Function<Callable<Scheduler>, Scheduler> schedulerInitHandler;
    private static volatile Function<Scheduler, Scheduler> schedulerHandler;

    static <T, R> R applyHook(Function<T, R> mapper, T t) {
        try {
            return mapper.apply(t);
        } catch (Throwable th) {
            // Every throwable from a hook, checked or not, is rethrown through
            // Exceptions.propagate.
            throw Exceptions.propagate(th);
        }
    }

    static Scheduler applyInitHook(Function<Callable<Scheduler>, Scheduler> mapper, Callable<Scheduler> callable) {
        Scheduler scheduler = applyHook(mapper, callable);
        if (scheduler != null) {
            return scheduler;
        }
        throw new NullPointerException("Scheduler Callable returned null");
    }

    static Scheduler callDefaultScheduler(Callable<Scheduler> callable) {
        try {
            Scheduler scheduler = callable.call();
            if (scheduler != null) {
                return scheduler;
            }
            // This NullPointerException is caught just below, and Exceptions.propagate rethrows
            // runtime exceptions unchanged, so callers still see it as a NullPointerException.
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable th) {
            throw Exceptions.propagate(th);
        }
    }

    // Uses the installed init handler if any, otherwise calls the callable directly
    public static Scheduler initScheduler(Callable<Scheduler> callable) {
        Objects.requireNonNull(callable, "scheduler == null");
        Function<Callable<Scheduler>, Scheduler> mapper = schedulerInitHandler;
        if (mapper == null) {
            return callDefaultScheduler(callable);
        }
        return applyInitHook(mapper, callable);
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        Function<Scheduler, Scheduler> mapper = schedulerHandler;
        return mapper == null ? scheduler : applyHook(mapper, scheduler);
    }
}
