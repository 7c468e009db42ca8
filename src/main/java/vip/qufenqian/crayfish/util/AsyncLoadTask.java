package vip.qufenqian.crayfish.util;

import java.util.concurrent.Future;

/**
 * A load started by AsyncTaskRunner. Once cancelled, its result is never delivered.
 */
public class AsyncLoadTask<T> {

    private volatile boolean cancelled;
    private volatile Future<?> future;

    void setFuture(Future<?> future) {
        this.future = future;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) return false;
        cancelled = true;
        Future<?> f = future;
        if (f != null) f.cancel(mayInterruptIfRunning);
        return true;
    }
}
