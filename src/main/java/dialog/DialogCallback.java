package dialog;

import sheet.RingtoneSheet;

/**
 * Callback for a RingtoneSheet: one method builds it from a builder, the others report a change or
 * a dismissal.
 */
public interface DialogCallback {
      RingtoneSheet build(RingtoneSheet.Builder builder);

      void onRingtoneChanged(RingtoneSheet p0);

      void onRingtoneDismissed(RingtoneSheet p0);
}
