// Stand-in for RxJava 2's DisposableContainer (io.reactivex.internal.disposables), over the
// disposables copy's own Disposable: delete, add, remove.
package disposables;

public interface DisposableContainer {
    boolean delete(Disposable d);

    boolean add(Disposable d);

    boolean remove(Disposable d);
}
