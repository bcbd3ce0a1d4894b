package disposables;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base class for holding onto a reference whose clearing sets this Disposable into a disposed state.
 */
abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

    /**
     * Constructor that eagerly sets a non-null, non-disposed value.
     * @param value the initial value to hold, non-null.
     */
    ReferenceDisposable( T value) {
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    /**
     * Called with the current resource when the holding reference is cleared
     * with a null.
     * @param value the previous value held, not null
     */
    protected abstract void onDispose( T value);

    @Override
    public final void dispose() {
        // The get() check avoids the atomic swap once cleared. getAndSet hands the value to just
        // one concurrent caller, so onDispose runs at most once.
        if (get() != null) {
            T t = getAndSet(null);
            if (t != null) {
                onDispose(t);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        // Disposed means the reference is null, which is why the constructor refuses a null value.
        return get() == null;
    }
}
