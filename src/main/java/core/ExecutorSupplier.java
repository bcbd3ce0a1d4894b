package core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads run on a small pool of background threads; their callbacks on the main thread.
 */
public class ExecutorSupplier {
    /**
     * At most three downloads run at once; further ones wait in the queue.
     */
    private final ExecutorService downloads = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ExecutorService forDownloads() {
        return downloads;
    }

    public Executor forCallbacks() {
        // Each task is posted to the main looper, so callbacks run in order on the main thread.
        return mainHandler::post;
    }
}
