/*
 * Holds one house-ad category as parsed from the ads data: its numeric id, its name and two image
 * paths, all filled through setters. Only the name can be read back.
 */
package model;

/**
 * One house-ad category of all_our_ads_data.json (pcat_id, pcat_name and its image paths).
 */
public class AdCategory {
    private int id;
    private String name;
    private String categoryImagePath;
    private String particlePath;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryImagePath(String categoryImagePath) {
        this.categoryImagePath = categoryImagePath;
    }

    public void setParticlePath(String particlePath) {
        this.particlePath = particlePath;
    }
}
