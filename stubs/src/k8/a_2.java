// Stand-in for Crashlytics' BreadcrumbHandler (obfuscated k8.a); only its type is used.
package k8;

public interface a_2 {
}
