// Stand-in for the Google Mobile Ads full-screen ad type that task.RequestPool loads; only its type
// is used.
package task;

public abstract class Task {
}
