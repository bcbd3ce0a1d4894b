package task;

import com.google.android.gms.ads.AdLoadCallback;

/**
 * Binds the AdLoadCallback base to Task elements and adds no members of its own.
 */
abstract public class RequestPool extends AdLoadCallback<Task> {
}
