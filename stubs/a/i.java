// Stand-in for a.i, the obfuscated background task: a(callable) runs the callable on a background
// thread; a(continuation[, executor]) runs the continuation when the task has ended.
package a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class i<TResult> {

    /** Runs each command on the main thread. */
    public static final Executor b = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /** Runs each command on the thread that ends the task (or that adds the continuation). */
    private static final Executor IMMEDIATE = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Object lock = new Object();
    private boolean completed;
    private TResult result;
    private Exception error;
    private List<Runnable> continuations = new ArrayList<Runnable>();

    public static <TResult> i<TResult> a(final Callable<TResult> callable) {
        final i<TResult> task = new i<TResult>();
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.complete(callable.call(), null);
                } catch (Exception e) {
                    task.complete(null, e);
                }
            }
        });
        return task;
    }

    public <TContinuationResult> i<TContinuationResult> a(h<TResult, TContinuationResult> continuation) {
        return a(continuation, IMMEDIATE);
    }

    public <TContinuationResult> i<TContinuationResult> a(final h<TResult, TContinuationResult> continuation,
                                                        final Executor executor) {
        final i<TContinuationResult> next = new i<TContinuationResult>();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            next.complete(continuation.then(i.this), null);
                        } catch (Exception e) {
                            next.complete(null, e);
                        }
                    }
                });
            }
        };
        synchronized (lock) {
            if (!completed) {
                continuations.add(run);
                return next;
            }
        }
        run.run();
        return next;
    }

    /** True when the task has completed without an error. */
    public boolean b() {
        synchronized (lock) {
            return completed && error == null;
        }
    }

    /** The task's result (null until it has completed, or when it failed). */
    public TResult e() {
        synchronized (lock) {
            return result;
        }
    }

    private void complete(TResult result, Exception error) {
        List<Runnable> toRun;
        synchronized (lock) {
            this.result = result;
            this.error = error;
            completed = true;
            toRun = continuations;
            continuations = null;
        }
        for (Runnable run : toRun) {
            run.run();
        }
    }
}
