// Stand-in for RxJava 2's RunnableDisposable (package-private there), on the disposables copy's
// ReferenceDisposable: runs the Runnable once when disposed.
package disposables;

final class RunnableDisposable extends ReferenceDisposable<Runnable> {
    RunnableDisposable(Runnable value) {
        super(value);
    }

    @Override
    protected void onDispose(Runnable value) {
        value.run();
    }
}
