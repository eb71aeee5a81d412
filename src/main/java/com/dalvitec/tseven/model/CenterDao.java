/*
 * Read-only latitude and longitude pair; unset fields read as 0.0.
 */
package com.dalvitec.tseven.model;

public class CenterDao {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
