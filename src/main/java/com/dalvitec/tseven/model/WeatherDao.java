/*
 * Read-only weather reading with its status and temperature both kept as text.
 */
package com.dalvitec.tseven.model;

public class WeatherDao {
    private String status;
    private String temperature;

    public String getStatus() {
        return status;
    }

    public String getTemperature() {
        return temperature;
    }
}
