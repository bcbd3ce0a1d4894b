/*
 * Lazily creates one shared holder under a lock, so every caller gets the same ExecutorSupplier
 * with its download pool and main-thread executor.
 */
package core;

/**
 * Holds the executors of the downloader.
 */
public class Core {
    private static Core instance;
    private final ExecutorSupplier executorSupplier = new ExecutorSupplier();

    public static synchronized Core getInstance() {
        if (instance == null) {
            instance = new Core();
        }
        return instance;
    }

    public ExecutorSupplier getExecutorSupplier() {
        return executorSupplier;
    }
}
