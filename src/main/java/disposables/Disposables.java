package disposables;

import io.reactivex.internal.functions.ObjectHelper;

/**
 * Utility methods to work with {@link Disposable}s.
 */
public final class Disposables {

    /**
     * Constructs a Disposable instance that runs the given Runnable when disposed.
     * @param run the Runnable to call on disposal, not null
     * @return a non-disposed Disposable
     */
    public static Disposable fromRunnable(Runnable run) {
        ObjectHelper.requireNonNull(run, "run is null");
        // Each call makes a separate instance with its own disposed state.
        return new RunnableDisposable(run);
    }

}
