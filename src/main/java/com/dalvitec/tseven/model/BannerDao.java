/*
 * Read-only banner record with an image and a description; with no setters, it is filled
 * reflectively, as Gson does.
 */
package com.dalvitec.tseven.model;

public class BannerDao {
    private String banner;
    private String description;

    public String getBanner() {
        return banner;
    }

    public String getDescription() {
        return description;
    }
}
