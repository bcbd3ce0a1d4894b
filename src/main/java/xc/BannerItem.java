package xc;

/**
 * One slide of the "more apps" slider: its image and its link (a URI, or a Play Store package id).
 */
public class BannerItem {
    private final String imageUrl;
    /**
     * Holds either a URI or a Play Store package id, as given.
     */
    private final String link;

    public BannerItem(String imageUrl, String link) {
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
