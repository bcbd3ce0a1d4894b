/*
 * Data holder for one ad entry, filled field by field while a category file is parsed. Of its
 * fields only partJson can be read back, and it keeps the entry's JSON as unparsed text.
 */
package model;

/**
 * One entry ("particle") of a house-ad category file, with its part_json still as text.
 */
public class AdPartBuilder {
    private int categoryId;
    private String partJson;
    private String partFilepath;
    private String partName;
    private String partImage;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getPartJson() {
        return partJson;
    }

    public void setPartJson(String partJson) {
        this.partJson = partJson;
    }

    public void setPartFilepath(String partFilepath) {
        this.partFilepath = partFilepath;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setPartImage(String partImage) {
        this.partImage = partImage;
    }
}
