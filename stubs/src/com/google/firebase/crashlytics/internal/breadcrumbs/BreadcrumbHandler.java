// Stand-in for Crashlytics' BreadcrumbHandler; only its type is used.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
}
