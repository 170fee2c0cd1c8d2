// Stand-in for the maker's io.ganguo library: the main-looper handler and one background worker
// thread that runs queued tasks in order. Written from its callers.
package io.ganguo.library.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tasks {
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tasks-queue");
        thread.setDaemon(true);
        return thread;
    });

    private static Handler handler;

    private Tasks() {
    }

    /** The handler on the main looper, the same one on every call. */
    public static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Runs the task on the background worker thread, after those queued before it. */
    public static void runOnQueue(Runnable task) {
        QUEUE.execute(task);
    }

    /** Runs the task now when on the main thread, otherwise posts it to the main looper. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler().post(task);
        }
    }
}
