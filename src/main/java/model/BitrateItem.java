package model;

/**
 * A bitrate (kbps) of the video converter as its spinner
 * lists it: the value shown and passed on, and its id.
 */
public class BitrateItem {
    private int id;
    private String value;

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The value as text, as shown and passed on; it is not a number.
     */
    public String getLabel() {
        return value;
    }

    public int getId() {
        return id;
    }
}
