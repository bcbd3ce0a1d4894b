/*
 * Holds a ringtone category's id, name and theme count, all as strings. It is Parcelable, so it
 * can travel in a Bundle or an Intent. getCacheKey returns the name itself, so two categories with
 * the same name share one cache file.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ringtone category (one tab). Its name is also the key of its cached themes file.
 * themesTotalCount is the number of themes the server holds for it.
 */
public class Category implements Parcelable {
    private String id;
    private String categoryName;
    private String themesTotalCount;

    public Category() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected Category(Parcel in) {
        id = in.readString();
        categoryName = in.readString();
        themesTotalCount = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setThemesTotalCount(String themesTotalCount) {
        this.themesTotalCount = themesTotalCount;
    }

    public String getCategoryId() {
        return id;
    }

    public String getName() {
        return categoryName;
    }

    public String getCacheKey() {
        return categoryName;
    }

    public String getTotalCount() {
        return themesTotalCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(categoryName);
        dest.writeString(themesTotalCount);
    }
}
