/*
 * Read-only spot record mapped from snake_case JSON keys, holding a name, image, description, text
 * distance, coordinates, an HTML value and an audio path. Serializable so it can be carried in an
 * Intent or Bundle between screens.
 */
package com.dalvitec.tseven.model;

import java.io.Serializable;

public class VoicePlayDao implements Serializable {
    private String scenic_name;
    private String img_path;
    private String description;
    private String distance;
    private double latitude;
    private double longitude;
    private String h5_html;
    private String voice_path;

    public String getScenic_name() {
        return scenic_name;
    }

    public String getImg_path() {
        return img_path;
    }

    public String getDescription() {
        return description;
    }

    public String getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getH5_html() {
        return h5_html;
    }

    public String getVoice_path() {
        return voice_path;
    }
}
