/*
 * Mutable map-point record that, unlike the read-only models, can be built field by field through
 * setters. It holds display text, icon and video links, a store id and two positions. Each field
 * stays null until it is set, so readers must check before use.
 */
package com.dalvitec.tseven.model;

import com.amap.api.maps2d.model.LatLng;

public class MapDao {
    private String name;
    private String content;
    private String iconUrl;
    private String storeId;
    private String vedioUrl;
    /**
     * Both positions use the map library's LatLng, so they can go straight to markers or camera
     * moves without conversion.
     */
    private LatLng startLat;
    private LatLng endLat;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public void setVedioUrl(String vedioUrl) {
        this.vedioUrl = vedioUrl;
    }

    public LatLng getStartLat() {
        return startLat;
    }

    public void setStartLat(LatLng startLat) {
        this.startLat = startLat;
    }

    public LatLng getEndLat() {
        return endLat;
    }

    public void setEndLat(LatLng endLat) {
        this.endLat = endLat;
    }
}
