/*
 * Builds the computation and trampoline schedulers once, passing each through
 * SchedulerPlugins.initScheduler when the class loads, then hands them out through
 * SchedulerPlugins.decorateScheduler. Each scheduler comes from a Callable that reads a holder
 * class's constant, so that scheduler is constructed only when its holder is first touched. The
 * results of the io and single initScheduler calls are dropped, so only computation and trampoline
 * are kept in fields.
 */
package app.schedulers;

import java.util.concurrent.Callable;

import app.scheduling.SchedulerPlugins;
import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;

public final class SchedulerRegistry {
    static final Scheduler computationScheduler;
    static final Scheduler trampolineScheduler;

    static {
        // These hook calls run once, in this order, when the class first loads;
        // SchedulerPoolFactory.start runs after trampoline setup and before single.
        SchedulerPlugins.initScheduler(new IoCallable());

        computationScheduler = SchedulerPlugins.initScheduler(new ComputationCallable());

        trampolineScheduler = SchedulerPlugins.initScheduler(new TrampolineCallable());

        SchedulerPoolFactory.start();

        SchedulerPlugins.initScheduler(new SingleCallable());
    }

    public static Scheduler computationScheduler() {
        // The stored scheduler goes through decorateScheduler on every call, not once at load
        // time.
        return SchedulerPlugins.decorateScheduler(computationScheduler);
    }

    public static Scheduler trampolineScheduler() {
        return SchedulerPlugins.decorateScheduler(trampolineScheduler);
    }

    static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.DEFAULT;
        }
    }

    static final class TrampolineCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return TrampolineHolder.DEFAULT;
        }
    }

    static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.DEFAULT;
        }
    }

    static final class SingleCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.DEFAULT;
        }
    }

    /**
     * Holder idiom: the JVM initializes DEFAULT only when a Callable first reads it, and class
     * initialization runs it just once.
     */
    static final class SingleHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.SingleScheduler();
    }

    static final class TrampolineHolder {
        static final Scheduler DEFAULT = io.reactivex.internal.schedulers.TrampolineScheduler.instance();
    }

    static final class ComputationHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.ComputationScheduler();
    }

    static final class IoHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.SingleScheduler();
    }
}
