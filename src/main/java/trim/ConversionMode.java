package trim;

/** How the video converter treats the picked video. */
public enum ConversionMode {
    /**
     * The only mode there is.
     */
    DEFAULT
}
