package language;

/**
 * A language of the language screen: its name and its flag drawable.
 */
public class Language {

    private final String name;
    /**
     * The flag as a drawable resource id.
     */
    private final int flagResId;

    public Language(String name, int flagResId) {
        this.name = name;
        this.flagResId = flagResId;
    }

    public String getName() {
        return name;
    }

    public int getFlagResId() {
        return flagResId;
    }
}
