package com.dalvitec.tseven.map;

import com.amap.api.maps2d.model.LatLng;

/**
 * 定位回调：添加位置标记、移动地图镜头
 */

public interface MapLocationLister {

    /**
     * MapActivity ignores null locations in both callbacks.
     */
    public void addLocationMarker(LatLng lotlng);

    public void moveLoactonCamera(LatLng lotlng);

}
