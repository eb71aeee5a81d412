/*
 * Plans and draws a driving route between two points passed as intent extras. onCreate centres the
 * map on the start and starts an asynchronous route search. onDriveRouteSearched draws the first
 * returned path with start and end markers and writes its time and length into the summary. Until
 * that succeeds, summary clicks do nothing; after it, they open the detail screen with the path,
 * the full result and the end name. The MapView must receive every lifecycle call, which the
 * overrides at the end forward.
 */
package com.dalvitec.tseven.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalvitec.tseven.R;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.utils.AMapUtil;

/**
 * 驾车路线：起点到终点的路线画在地图上，点击摘要查看详情
 */
public class RouteActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
    private MapView mapView;
    private AMap aMap;
    private TextView mSummary;
    /**
     * Read from extras; absent keys give 0.0, which is the point 0,0.
     */
    private LatLonPoint mStartPoint, mEndPoint;
    /**
     * Falls back to 终点 when the extra is missing or null; used as the end marker's title and as
     * the end label on the detail screen.
     */
    private String mEndPlace;
    private DriveRouteResult mDriveRouteResult;
    /**
     * Null until a route is found; it is the first path of mDriveRouteResult and gates the summary
     * click.
     */
    private DrivePath mDrivePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        titleBar.setTitleTxt("驾车路线");
        Bundle bundle = getIntent().getExtras();
        mStartPoint = new LatLonPoint(bundle.getDouble("mStartLatitude"), bundle.getDouble("mStartlongitude"));
        mEndPoint = new LatLonPoint(bundle.getDouble("mEndLatitude"), bundle.getDouble("mEndlongitude"));
        mEndPlace = bundle.getString("mEndPlace", "终点");
        mapView = (MapView) findViewById(R.id.route_map);
        // The MapView needs onCreate with the saved state before getMap or any drawing.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        mSummary = (TextView) findViewById(R.id.route_summary);
        mSummary.setText("路线规划中...");
        mSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrivePath != null) {
                    Intent intent = new Intent(RouteActivity.this, DriveRouteDetailActivity.class);
                    intent.putExtra("drive_path", mDrivePath);
                    intent.putExtra("drive_result", mDriveRouteResult);
                    intent.putExtra("walk_end", mEndPlace);
                    startActivity(intent);
                }
            }
        });
        // Centres on the start at zoom 14 while the route loads; the camera does not move again
        // after the route is drawn.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(mStartPoint), 14f));
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // Default driving mode with no via-points, no avoid areas and an empty avoid-road string;
        // the result arrives in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(
                new RouteSearch.FromAndTo(mStartPoint, mEndPoint), RouteSearch.DrivingDefault, null, null, ""));
    }

    /**
     * Converts the search library's point type into the map library's type for drawing.
     */
    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Any error code, a null result or an empty path list counts as failure; the code appears
        // in the summary and in a toast, and mDrivePath stays as it was.
        if (errorCode != AMapException.CODE_AMAP_SUCCESS || result == null
                || result.getPaths() == null || result.getPaths().isEmpty()) {
            mSummary.setText("未找到路线(" + errorCode + ")");
            toast("路线规划失败，错误码" + errorCode, Toast.LENGTH_SHORT);
            return;
        }
        mDriveRouteResult = result;
        // Only the first of the returned paths is used.
        mDrivePath = result.getPaths().get(0);
        PolylineOptions line = new PolylineOptions().color(Color.rgb(30, 111, 232)).width(12f);
        // The start and end points bracket the step polylines, so the line reaches the exact start
        // and end and not just the first and last step points.
        line.add(toLatLng(mStartPoint));
        for (DriveStep step : mDrivePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                line.add(toLatLng(point));
            }
        }
        line.add(toLatLng(mEndPoint));
        aMap.addPolyline(line);
        aMap.addMarker(new MarkerOptions().position(toLatLng(mStartPoint)).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        aMap.addMarker(new MarkerOptions().position(toLatLng(mEndPoint)).title(mEndPlace)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        // For example, a duration of 1500 s and a distance of 12300 m show as 25分钟 | 12.3公里.
        mSummary.setText(AMapUtil.getFriendlyTime((int) mDrivePath.getDuration()) + " | "
                + AMapUtil.getFriendlyLength((int) mDrivePath.getDistance()));
    }

    /**
     * Only drive searches are issued, so the bus, walk and ride callbacks are left empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding resume, pause, save-state and destroy keeps the MapView drawing and releases
        // it together with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
