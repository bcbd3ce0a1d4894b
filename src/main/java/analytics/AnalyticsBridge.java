package analytics;

import android.os.Bundle;

import j8.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import k8.b_2;
import k8.c_2;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * A Crashlytics bridge for receiving analytics events.
 */
public class AnalyticsBridge {

    /**
     * Until the provider is ready, events go to the initial analyticsListener and connector
     * listeners are queued. onProviderReady then swaps both fields.
     */
    private final Deferred<AnalyticsConnector> listenerProvider;
    private final List<k8.a_2> pendingListeners;

    /**
     * Both fields are volatile because forwardEvent reads analyticsListener without the lock while
     * onProviderReady replaces them.
     */
    private volatile b_2 connector;
    private volatile j8.a_2 analyticsListener;

    /**
     * Creates a new Crashlytics bridge of Firebase Analytics.
     *
     * @param provider the deferred dependency for the Analytics API
     */
    public AnalyticsBridge(Deferred<AnalyticsConnector> provider) {
        this(provider, new c_2(), new f_2());
    }


    /**
     * Creates a new Crashlytics bridge of Firebase Analytics.
     */
    public AnalyticsBridge(
            Deferred<AnalyticsConnector> provider, b_2 connector, j8.a_2 analyticsListener) {
        this.listenerProvider = provider;
        this.connector = connector;
        this.pendingListeners = new ArrayList<>();
        this.analyticsListener = analyticsListener;

        // The provider may call back later, after construction has returned.
        registerListener();
    }

    /**
     * Registers the Analytics listener when it's available.
     */
    private void registerListener() {
        listenerProvider.whenAvailable(this::onProviderReady);
    }


    private void forwardEvent(String name, Bundle params) {
        this.analyticsListener.a(name, params);
    }

    private void addPendingListener(k8.a_2 listener) {
        synchronized (this) {
            // Listeners are queued only while the initial c_2 connector is in place. Queued
            // listeners are also passed to that connector.
            if (connector instanceof c_2) {
                pendingListeners.add(listener);
            }

            connector.a(listener);
        }
    }

    private void onProviderReady(Provider provider) {
        AnalyticsConnector analyticsConnector = (AnalyticsConnector) provider.get();
        j8.e_2 analyticsSubscriber = new j8.e_2(analyticsConnector);
        AnalyticsMessageListener listener = new AnalyticsMessageListener();

        // If neither origin is accepted, the initial connector and listener stay in place and
        // queued listeners are never moved.
        if (registerCrashlyticsListener(analyticsConnector, listener) == null) {
            i8.b_2.f().k("Could not register Firebase Analytics listener; a listener is already registered.");
            return;
        }

        i8.b_2.f().b("Registered Firebase Analytics listener.");

        j8.d_2 breadcrumbHandler = new j8.d_2();
        j8.c_2 crashlyticsOriginAnalyticsEventLogger =
                new j8.c_2(
                        analyticsSubscriber,
                        500,
                        TimeUnit.MILLISECONDS);

        // Moving the pending listeners and switching both fields is synchronized on this,
        // like addPendingListener.
        synchronized (this) {
            // Holding the lock means a concurrently added listener lands either in this copy or
            // directly in breadcrumbHandler, and none is lost.
            for (k8.a_2 pendingListener : pendingListeners) {
                breadcrumbHandler.a(pendingListener);
            }
            listener.setDefaultListener(breadcrumbHandler);
            listener.setClxListener(crashlyticsOriginAnalyticsEventLogger);

            this.connector = breadcrumbHandler;
            this.analyticsListener = crashlyticsOriginAnalyticsEventLogger;
        }
    }

    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(
            AnalyticsConnector analytics, AnalyticsMessageListener listener) {
        // The "clx" origin is tried first. "crash" is used only if "clx" is refused, and a null
        // from both is passed back.
        AnalyticsConnector.AnalyticsConnectorHandle result =
                analytics.registerAnalyticsConnectorListener("clx", listener);
        if (result == null) {
            i8.b_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            // Fall back to the "crash" origin.
            result = analytics.registerAnalyticsConnectorListener("crash", listener);

            if (result != null) {
                i8.b_2.f()
                        .k(
                                "A new version of the Google Analytics for Firebase SDK is now available."
                                        + " For improved performance and compatibility with Crashlytics, please update to the latest"
                                        + " version.");
            }
        }

        return result;
    }

    /**
     * Returns an {@link j8.a_2} for logging event to Firebase Analytics.
     */
    public j8.a_2 getAnalyticsListener() {
        // The lambda reads the field on each call, so the returned listener follows the swap in
        // onProviderReady.
        return (name, params) -> forwardEvent(name, params);
    }

    /**
     * Returns a {@link b_2} for registering pending callback listeners.
     */
    public b_2 getConnectorListener() {
        // Same late binding: registrations made after the swap go straight to breadcrumbHandler.
        return listener -> addPendingListener(listener);
    }
}
