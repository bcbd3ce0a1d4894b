package indicator;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class to hold methods for view ID creation.
 */
public class ViewIds {

  private static final AtomicInteger nextId = new AtomicInteger(1);

  /**
   * Generate a value suitable for use in setId(int). This value will not collide with ID values
   * generated at build time by aapt for R.id.
   *
   * @return a generated ID value.
   */
  public static int generateId() {
    // Delegates to the platform. This needs API 17 or later, and IDs are unique within the
    // process.
    return View.generateViewId();
  }
}
