// Stand-in for RxJava 2's DisposableContainer (obfuscated mb.a), over the disposables copy's own
// Disposable: a() delete, b() add, e() remove.
package mb;

import disposables.Disposable;

public interface a_2 {
    boolean a(Disposable d);

    boolean b(Disposable d);

    boolean e(Disposable d);
}
