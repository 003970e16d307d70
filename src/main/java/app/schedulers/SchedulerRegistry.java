package app.schedulers;

import java.util.concurrent.Callable;

import reactive.Scheduler;

/**
 * Keeps the computation and trampoline defaults in fields; the io and single defaults are only
 * handed to the hooks.
 */
public final class SchedulerRegistry {
    static final Scheduler computationScheduler;
    static final Scheduler trampolineScheduler;

    static {
        // These hook calls run once, in this order, when the class first loads; the initializer
        // runs after trampoline setup and before single.
        plugins.SchedulerHooks.initIoScheduler(new IoCallable());

        computationScheduler = plugins.SchedulerHooks.initComputationScheduler(new ComputationCallable());

        trampolineScheduler = plugins.SchedulerHooks.initTrampolineScheduler(new TrampolineCallable());

        scheduling.SchedulerInitializer.initialize();

        plugins.SchedulerHooks.initSingleScheduler(new SingleCallable());
    }

    public static Scheduler computationScheduler() {
        // Each call passes the stored default through the hook instead of returning the field
        // directly.
        return plugins.SchedulerHooks.onComputationScheduler(computationScheduler);
    }

    public static Scheduler trampolineScheduler() {
        return plugins.SchedulerHooks.onTrampolineScheduler(trampolineScheduler);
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
     * Each holder's DEFAULT is built only when that holder is first touched, which happens when
     * its callable runs.
     */
    static final class SingleHolder {
        static final Scheduler DEFAULT = new scheduling.DefaultSingleScheduler();
    }

    static final class TrampolineHolder {
        static final Scheduler DEFAULT = new scheduling.DefaultTrampolineScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler DEFAULT = new scheduling.DefaultComputationScheduler();
    }

    static final class IoHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.SingleScheduler();
    }
}
