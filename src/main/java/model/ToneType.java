package model;

/**
 * Which system default a sound is set as.
 */
public enum ToneType {
    /**
     * One constant for each system default a sound can be set as.
     */
    RINGTONE,
    NOTIFICATION,
    ALARM
}
