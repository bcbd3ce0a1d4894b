package ads;

import android.util.Log;

/**
 * Logging helper: debug messages are written only when debugMode is set,
 * error and info messages only when it is not.
 */

public class AdLog {
  public static boolean debugMode = false;

  /**
   * Log a debug message when debugMode is set
   * @param TAG name of component
   * @param logMessage String
   */
  public static void logDebug(String TAG, String logMessage) {
    if (debugMode) Log.d(TAG, "" + logMessage);
  }

  public static void logError(String TAG, String logMessage) {
    if (!debugMode) Log.e(TAG, "" + logMessage);
  }

  public static void logInfo(String TAG, String logMessage) {
    if (!debugMode) Log.i(TAG, "" + logMessage);
  }
}
