package vip.qufenqian.crayfish.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs pre at once on the calling thread, the work on a worker thread, and then post with the work's
 * result on the main thread, always after execute has returned. A failed or cancelled work posts nothing.
 */
public class AsyncTaskRunner {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AsyncTaskRunner");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> AsyncLoadTask<T> execute(Runnable pre, Callable<T> work, ResultCallback<T> post) {
        AsyncLoadTask<T> task = new AsyncLoadTask<>();
        if (pre != null) pre.run();
        task.setFuture(EXECUTOR.submit(() -> {
            final T result;
            try {
                result = work.call();
            } catch (Exception e) {
                Log.w("AsyncTaskRunner", "load failed", e);
                return;
            }
            MAIN.post(() -> {
                if (!task.isCancelled() && post != null) post.onResult(result);
            });
        }));
        return task;
    }
}
