package ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import y4.f_2;

/**
 * Builds the request for the network ads and tells whether the device has a connection.
 */
public class AdRequestBuilder {

    public f_2 build(Context context) {
        return new f_2.a_2().c();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
