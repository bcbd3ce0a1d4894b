// Stand-in for Crashlytics' DisabledBreadcrumbSource (obfuscated k8.c): registers nothing.
package k8;

public class c_2 implements b_2 {
    @Override
    public void a(a_2 handler) {
    }
}
