package analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * A Crashlytics bridge for receiving analytics events.
 */
public class AnalyticsBridge {

    /**
     * Deferred Analytics dependency; its whenAvailable callback is the only path that replaces
     * connector and analyticsListener.
     */
    private final Deferred<AnalyticsConnector> listenerProvider;
    /**
     * Handlers queued while connector is still a DisabledBreadcrumbSource; written and read only
     * under synchronized(this), and copied into the new receiver in onProviderReady.
     */
    private final List<BreadcrumbHandler> pendingListeners;

    /**
     * Replaced at most once, inside the synchronized block of onProviderReady; volatile so later
     * readers see the new receiver.
     */
    private volatile BreadcrumbSource connector;
    /**
     * Read without locking by forwardEvent, so volatile is what makes events logged after the swap
     * reach the blocking logger.
     */
    private volatile AnalyticsEventLogger analyticsListener;

    /**
     * Creates a new Crashlytics bridge of Firebase Analytics.
     *
     * @param provider the deferred dependency for the Analytics API
     */
    public AnalyticsBridge(Deferred<AnalyticsConnector> provider) {
        // With these defaults, handlers added before Analytics is available are queued, because
        // the source is a DisabledBreadcrumbSource, and events go to the
        // UnavailableAnalyticsEventLogger.
        this(provider, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }


    /**
     * Creates a new Crashlytics bridge of Firebase Analytics.
     */
    public AnalyticsBridge(
            Deferred<AnalyticsConnector> provider, BreadcrumbSource connector, AnalyticsEventLogger analyticsListener) {
        this.listenerProvider = provider;
        this.connector = connector;
        this.pendingListeners = new ArrayList<>();
        this.analyticsListener = analyticsListener;

        // Runs last, after every field is set, so pendingListeners and both fields are initialized
        // whenever onProviderReady runs.
        registerListener();
    }

    /**
     * Registers the Analytics listener when it's available.
     */
    private void registerListener() {
        listenerProvider.whenAvailable(this::onProviderReady);
    }


    /**
     * Reads analyticsListener at call time, so the logger used depends on whether onProviderReady
     * has already swapped it.
     */
    private void forwardEvent(String name, Bundle params) {
        this.analyticsListener.logEvent(name, params);
    }

    /**
     * Reached through the lambda from getConnectorListener; holding the lock keeps each addition
     * ordered with the copy-and-swap in onProviderReady.
     */
    private void addPendingListener(BreadcrumbHandler listener) {
        synchronized (this) {
            // Listeners are queued only while the initial disabled source is in place. Queued
            // listeners are also passed to that connector.
            if (connector instanceof DisabledBreadcrumbSource) {
                pendingListeners.add(listener);
            }

            connector.registerBreadcrumbHandler(listener);
        }
    }

    /**
     * If the listener cannot be registered under either origin, this returns before the lock. The
     * bridge then keeps its initial source and logger, and queued handlers stay in the list.
     */
    private void onProviderReady(Provider provider) {
        AnalyticsConnector analyticsConnector = (AnalyticsConnector) provider.get();
        CrashlyticsOriginAnalyticsEventLogger crashlyticsOriginAnalyticsEventLogger = new CrashlyticsOriginAnalyticsEventLogger(analyticsConnector);
        AnalyticsMessageListener listener = new AnalyticsMessageListener();

        // A null handle means both the "clx" and the "crash" registration returned null.
        if (registerCrashlyticsListener(analyticsConnector, listener) == null) {
            Logger.getLogger().w("Could not register Firebase Analytics listener; a listener is already registered.");
            return;
        }

        Logger.getLogger().d("Registered Firebase Analytics listener.");

        BreadcrumbAnalyticsEventReceiver breadcrumbHandler = new BreadcrumbAnalyticsEventReceiver();
        // The Crashlytics-origin logger is wrapped with a 500 ms bound; the same object is later
        // set as the listener's receiver for events whose "_o" param is "clx".
        BlockingAnalyticsEventLogger blockingAnalyticsEventLogger =
                new BlockingAnalyticsEventLogger(
                        crashlyticsOriginAnalyticsEventLogger,
                        500,
                        TimeUnit.MILLISECONDS);

        // Moving the pending listeners and switching both fields is synchronized on this,
        // like addPendingListener.
        synchronized (this) {
            // The copy and the swap share the lock with addPendingListener, so no handler can
            // reach the old source between the copy and the field change.
            for (BreadcrumbHandler pendingListener : pendingListeners) {
                breadcrumbHandler.registerBreadcrumbHandler(pendingListener);
            }
            // Events with any origin other than "clx" reach the breadcrumb receiver, which now
            // holds every queued handler.
            listener.setDefaultListener(breadcrumbHandler);
            listener.setClxListener(blockingAnalyticsEventLogger);

            // After this, addPendingListener no longer sees a DisabledBreadcrumbSource, so new
            // handlers are registered directly and not queued.
            this.connector = breadcrumbHandler;
            this.analyticsListener = blockingAnalyticsEventLogger;
        }
    }

    /**
     * Tries "clx" first, then "crash"; returns null only if both registrations return null.
     */
    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(
            AnalyticsConnector analytics, AnalyticsMessageListener listener) {
        AnalyticsConnector.AnalyticsConnectorHandle result =
                analytics.registerAnalyticsConnectorListener("clx", listener);
        if (result == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            // Fall back to the "crash" origin.
            result = analytics.registerAnalyticsConnectorListener("crash", listener);

            // The update warning is logged only when the "crash" fallback succeeds.
            if (result != null) {
                Logger.getLogger()
                        .w(
                                "A new version of the Google Analytics for Firebase SDK is now available."
                                        + " For improved performance and compatibility with Crashlytics, please update to the latest"
                                        + " version.");
            }
        }

        return result;
    }

    /**
     * Returns an {@link AnalyticsEventLogger} for logging event to Firebase Analytics.
     */
    public AnalyticsEventLogger getAnalyticsListener() {
        // A new lambda on each call; every event goes through forwardEvent, so a logger fetched
        // before Analytics is ready still follows the swap.
        return (name, params) -> forwardEvent(name, params);
    }

    /**
     * Returns a {@link BreadcrumbSource} for registering pending callback listeners.
     */
    public BreadcrumbSource getConnectorListener() {
        // Each registration goes through addPendingListener, so it is queued or passed directly
        // depending on the connector at that moment.
        return listener -> addPendingListener(listener);
    }
}
