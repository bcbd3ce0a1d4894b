/*
 * Receives Analytics connector messages, takes the event name and the params Bundle from each, and
 * routes the event to one of two receivers by origin. Events whose "_o" param is "clx" go to the
 * clx receiver and all others to the default one. AnalyticsBridge sets both receivers after
 * construction; until a receiver is set, events for it are dropped.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import java.util.Locale;

class AnalyticsMessageListener implements AnalyticsConnector.AnalyticsConnectorListener {
    private AnalyticsEventReceiver defaultListener;
    private AnalyticsEventReceiver clxListener;

    private static void dispatchTo(AnalyticsEventReceiver listener, String name, Bundle params) {
        if (listener == null) {
            return;
        }
        listener.onEvent(name, params);
    }

    private void dispatch(String name, Bundle params) {
        // A missing "_o" gives null, and "clx".equals(null) is false, so events with no origin go
        // to defaultListener.
        dispatchTo(
                "clx".equals(
                        params.getString("_o"))
                        ? clxListener
                        : defaultListener,
                name,
                params);
    }

    @Override
    public void onMessageTriggered(int type, Bundle msg) {
        Logger.getLogger()
                .v(
                        String.format(
                                Locale.US,
                                "Analytics listener received message. ID: %d, Extras: %s",
                                type,
                                msg));

        // A null message is logged above but produces no event.
        if (msg == null) {
            return;
        }

        String nameString =
                msg.getString("name");
        // Messages without a "name" string are ignored.
        if (nameString != null) {
            Bundle paramsBundle = msg.getBundle("params");

            // A missing params Bundle becomes an empty one, so dispatch can call getString on it
            // without a null check.
            dispatch(nameString, paramsBundle == null ? new Bundle() : paramsBundle);
        }
    }

    public void setDefaultListener(AnalyticsEventReceiver listener) {
        this.defaultListener = listener;
    }

    public void setClxListener(AnalyticsEventReceiver listener) {
        this.clxListener = listener;
    }
}
