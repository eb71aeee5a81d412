/*
 * Callbacks through which location fixes add a position marker and move the map camera.
 */
package com.dalvitec.tseven.map;

import com.amap.api.maps2d.model.LatLng;

/**
 * 定位回调：添加位置标记、移动地图镜头
 */

public interface MapLocationListener {

    public void addLocationMarker(LatLng latLng);

    public void moveLocationCamera(LatLng latLng);

}
