package trim;

/** The converter's options for a picked video; it travels as JSON in the "trim_video_option" extra. */
public class TrimOption {
    /**
     * The single field carried in the JSON extra.
     */
    public ConversionMode mode;
}
