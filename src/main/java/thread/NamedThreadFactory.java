package thread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link java.util.concurrent.ThreadFactory} implementation that gives every thread the same
 * name and runs it at default priority.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String name;

    /**
     * @param name The name given to every thread created by this factory.
     */
    public NamedThreadFactory(String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Threads come from the default factory, wrapped so each one sets its own priority when it
        // starts. Every thread gets the same name.
        final Thread result =
                defaultFactory.newThread(new PriorityRunnable(runnable, android.os.Process.THREAD_PRIORITY_DEFAULT));
        result.setName(name);
        return result;
    }
}
