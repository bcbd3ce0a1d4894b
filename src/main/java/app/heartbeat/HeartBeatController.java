/*
 * Records heartbeats as a timestamp plus user agent in a HeartBeatStore, and reports whether a
 * global heartbeat is due. It is registered as a Firebase component, and the store is built lazily
 * through a provider keyed by the app's persistence key. Writes run on a background executor,
 * while reads run on the caller's thread. Both paths synchronize on this controller so they never
 * use the store at the same time.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

import androidx.core.os.UserManagerCompat;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.firebase.inject.Provider;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.firebase.FirebaseApp;

import com.google.firebase.platforminfo.UserAgentPublisher;

public class HeartBeatController implements HeartBeatRegistrar, HeartBeatInfo {

  /**
   * Names each executor thread so heartbeat work can be identified in thread dumps.
   */
  private static final ThreadFactory threadFactory =
      new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
          return HeartBeatController.newHeartBeatThread(runnable);
        }
      };

  private final Context context;

  private final Provider<HeartBeatStore> storeProvider;

  private final Set<HeartBeatConsumer> sources;

  private final Provider<UserAgentPublisher> userAgentProvider;

  private final Executor executor;

  private HeartBeatController(
      Context context,
      final String persistenceKey,
      Set<HeartBeatConsumer> heartBeatSources,
      Provider<UserAgentPublisher> userAgentProvider) {
    this(
        new Provider<HeartBeatStore>() {
          @Override
          public HeartBeatStore get() {
            return HeartBeatController.createStore(context, persistenceKey);
          }
        },
        heartBeatSources,
        new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            threadFactory),
        userAgentProvider,
        context);
  }

  /**
   * Takes its collaborators directly, so a store provider and executor can be substituted.
   */
  HeartBeatController(
      Provider<HeartBeatStore> storeProvider,
      Set<HeartBeatConsumer> sources,
      Executor executor,
      Provider<UserAgentPublisher> userAgentProvider,
      Context context) {
    this.storeProvider = storeProvider;
    this.sources = sources;
    this.executor = executor;
    this.userAgentProvider = userAgentProvider;
    this.context = context;
  }

  public static Component<HeartBeatController> getComponent() {
    // Exposes one instance under the controller type and both interfaces. The consumer set may be
    // empty, but Context and FirebaseApp must be present.
    return Component.builder(
            HeartBeatController.class, HeartBeatRegistrar.class, HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.required(FirebaseApp.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .add(Dependency.requiredProvider(UserAgentPublisher.class))
        .factory(container -> HeartBeatController.createController(container))
        .build();
  }

  private static HeartBeatController createController(ComponentContainer container) {
    return new HeartBeatController(
        container.get(Context.class),
        container.get(FirebaseApp.class).getPersistenceKey(),
        container.setOf(HeartBeatConsumer.class),
        container.getProvider(UserAgentPublisher.class));
  }

  private static HeartBeatStore createStore(Context context, String persistenceKey) {
    return new HeartBeatStore(context, persistenceKey);
  }


  /**
   * Returns Void so it fits the Callable that Tasks.call expects.
   */
  private Void recordHeartBeat() throws Exception {
    synchronized (this) {
      HeartBeatStore store = storeProvider.get();
      store.storeHeartBeat(System.currentTimeMillis(), userAgentProvider.get().getUserAgent());
      return null;
    }
  }

  private static Thread newHeartBeatThread(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }

  @Override
  public synchronized HeartBeatResult getHeartBeatResult(String heartBeatTag) {
    long now = System.currentTimeMillis();
    HeartBeatStore store = storeProvider.get();
    if (store.shouldSendGlobalHeartBeat(now)) {
      store.updateGlobalHeartBeat();
      return HeartBeatResult.GLOBAL;
    }
    return HeartBeatResult.NONE;
  }


  public Task<Void> recordHeartBeatAsync() {
    // With no registered consumers, or while the device user is still locked, it returns an
    // already-completed task and writes nothing.
    if (sources.size() <= 0) {
      return Tasks.forResult(null);
    }

    if (!UserManagerCompat.isUserUnlocked(context)) {
      return Tasks.forResult(null);
    }

    return Tasks.call(executor, this::recordHeartBeat);
  }
}
