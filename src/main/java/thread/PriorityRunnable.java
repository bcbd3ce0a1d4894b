/*
 * Wraps a Runnable so its thread sets priority THREAD_PRIORITY_DEFAULT before running the
 * delegate.
 */
package thread;

final class PriorityRunnable implements Runnable {
    private final Runnable delegate;

    public PriorityRunnable(Runnable delegate, int priority) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        delegate.run();
    }
}
