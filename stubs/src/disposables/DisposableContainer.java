// Stand-in for RxJava 2's DisposableContainer (io.reactivex.internal.disposables), over the
// disposables copy's own Disposable. RxJava 2 is on the classpath, but its DisposableContainer
// takes RxJava's Disposable, not the copy's.
package disposables;

public interface DisposableContainer {
    boolean delete(Disposable d);

    boolean add(Disposable d);

    boolean remove(Disposable d);
}
