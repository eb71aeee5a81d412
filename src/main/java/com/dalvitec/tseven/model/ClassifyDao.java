/*
 * One guide entry mapped by Gson from the category list's JSON array, with its coordinates as
 * numbers and its distance as text. It is Serializable so TouristPlayListActivity can pass it to
 * the detail screen through a Bundle.
 */
package com.dalvitec.tseven.model;

import java.io.Serializable;

public class ClassifyDao implements Serializable {
    private String title;
    private String image;
    private String intro;
    private String description;
    private double latitude;
    private double longitude;
    private String distance;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }
}
