/*
 * Holds one ad's display data as plain strings, with null for any key the JSON lacked. AdManager's
 * parser fills it from an entry's part_json and from the outer part_filepath and part_image. Each
 * getter returns the stored value unchanged, so callers must handle null and compare text rather
 * than booleans or numbers.
 */
package ads;

public class AdItem {
    private String type;
    /**
     * Kept as the raw JSON text, so callers test its string value; no flag is derived here.
     */
    private String isOnlyImg;
    private String name;
    private String actionBtnText;
    private String closeBtnText;
    private String actionBtnLink;
    private String descTextOne;
    private String descTextTwo;
    /**
     * When read from a saved category file, this already has particle_image_path prefixed, because
     * processServerResponse rewrites part_image before saving.
     */
    private String partImage;
    /**
     * Likewise already prefixed with particle_path by processServerResponse. For example, "files/"
     * plus "a.zip" gives "files/a.zip".
     */
    private String partFilepath;
    /**
     * Android's org.json getString turns a numeric JSON value into text, so a rating of 4.5 is
     * stored as "4.5".
     */
    private String rating;
    private String downloads;
    private String pkgName;


    public String getActionBtnLink() {
        return actionBtnLink;
    }
    public String getActionBtnText() {
        return actionBtnText;
    }

    public String getPartFilepath() {
        return partFilepath;
    }

    public String getDescTextOne() {
        return descTextOne;
    }

    public String getDescTextTwo() {
        return descTextTwo;
    }

    public String getPartImage() {
        return partImage;
    }

    public String getIsOnlyImg() {
        return isOnlyImg;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setActionBtnLink(String actionBtnLink) {
        this.actionBtnLink = actionBtnLink;
    }

    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }

    public void setPartFilepath(String partFilepath) {
        this.partFilepath = partFilepath;
    }

    public void setCloseBtnText(String closeBtnText) { this.closeBtnText = closeBtnText; }

    public void setDescTextOne(String descTextOne) {
        this.descTextOne = descTextOne;
    }

    public void setDescTextTwo(String descTextTwo) {
        this.descTextTwo = descTextTwo;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public void setPartImage(String partImage) {
        this.partImage = partImage;
    }

    public void setIsOnlyImg(String isOnlyImg) {
        this.isOnlyImg = isOnlyImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setType(String type) {
        this.type = type;
    }
}
