// Stand-in for Crashlytics' BreadcrumbSource (obfuscated k8.b): a() registerBreadcrumbHandler.
package k8;

public interface b_2 {
    void a(a_2 handler);
}
