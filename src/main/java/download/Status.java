package download;

/**
 * The states a {@link request.Request} can end in.
 */
public enum Status {
    /**
     * End states only; a running or paused download has none of these.
     */
    COMPLETED,
    CANCELLED,
    FAILED
}
