package onboarding;

/**
 * One onboarding page. The pager shows its image; the screen shows its own title and text below.
 */
public class OnboardingItem {

    private String title;
    private String description;
    /**
     * A drawable resource id for the pager; title and description are not read by the pager.
     */
    private int image;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
