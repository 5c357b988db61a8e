/*
 * Catalogue entry read by Gson, with read-only getters; fields without an annotation are matched
 * to JSON keys by their own names.
 */
package com.brinedor.weather.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the recommended-widget catalogue.
 */
public class NewWidgetBean {

    /**
     * package and new are Java keywords, so these two fields take other names and SerializedName
     * maps the JSON keys.
     */
    @SerializedName("package")
    private String packageX;
    private String title;
    private String image;
    private String download_url;
    private boolean hot;
    @SerializedName("new")
    private boolean fresh;

    public String getPackageX() {
        return packageX;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDownload_url() {
        return download_url;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isNew() {
        return fresh;
    }
}
