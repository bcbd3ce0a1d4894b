// Stand-in for Crashlytics' BreadcrumbAnalyticsEventReceiver: keeps the breadcrumb handler
// registered; received events are dropped.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

public class BreadcrumbAnalyticsEventReceiver implements AnalyticsEventReceiver, BreadcrumbSource {
    private BreadcrumbHandler handler;

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String name, Bundle params) {
    }
}
