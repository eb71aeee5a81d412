/*
 * Serves as the location source for a map screen. When the map activates it, an AMap location
 * client starts high-accuracy fixes every 2000 ms. Each valid fix goes to the map's own listener
 * and then to the MapLocationListener given in onCreate, which adds the marker and moves the
 * camera. Subclasses must use the four-argument onCreate, because that listener is called without
 * a null check; deactivate and onDestroy stop and free the client.
 */
package com.dalvitec.tseven.map;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;

/**
 * 地图页基类：作为地图的定位源，定位成功后交给地图并回调 MapLocationListener
 */
public class MapBaseActivity extends BaseActivity implements LocationSource, AMapLocationListener {
    /** 自己位置的标记 */
    public Marker mLocMarker;
    /** 定位时的地图缩放级别 */
    public float mapEnlarge = 17f;
    /** 周边地图的缩放级别 */
    public float mapEnlargeNear = 16f;
    /**
     * Set only by the four-argument onCreate.
     */
    private MapLocationListener locationListener;
    /**
     * Callback supplied by the map; null after deactivate, and fixes then skip the map but still
     * reach locationListener.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;

    protected void onCreate(Bundle savedInstanceState, String TAG, LaggingConnectionServiceListener laggingListener,
                            MapLocationListener locationListener) {
        super.onCreate(savedInstanceState, TAG, laggingListener);
        this.locationListener = locationListener;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built once per activation; a second activate keeps the running client and
        // only swaps the listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(2000);
            mlocationClient.setLocationListener(this);
            mlocationClient.setLocationOption(option);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Nulled after destroy so that a later activate builds a new client.
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 means success; a null or failed fix is dropped with no callback.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            return;
        }
        if (mListener != null) {
            mListener.onLocationChanged(aMapLocation);
        }
        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        locationListener.addLocationMarker(latLng);
        locationListener.moveLocationCamera(latLng);
    }

    @Override
    protected void onDestroy() {
        // Stops location even if the map never called deactivate.
        deactivate();
        super.onDestroy();
    }
}
