package model;

/**
 * An output format of the video converter (mp3, aac, m4a) as its spinner
 * lists it: the value shown and passed on, and its id.
 */
public class AudioFormatItem {
    private int id;
    private String value;

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The format value, as shown and passed on, such as "mp3".
     */
    public String getName() {
        return value;
    }

    public int getId() {
        return id;
    }
}
