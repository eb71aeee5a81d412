/*
 * Places a list of scenic spots from the Intent on an AMap 2D map as red markers with bold name
 * labels, centres on the selected spot and opens a detail popup for it after one second. Each spot
 * marker carries a period of its list index plus one, which onMarkerClick uses to map a tapped
 * marker back to its list entry and rebuild the popup. The user's position arrives through the
 * MapLocationListener callbacks and places a single location marker, which the popups and the
 * info-window route button use as the start point. The activity forwards its lifecycle callbacks
 * to the MapView.
 */
package com.dalvitec.tseven.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Text;
import com.amap.api.maps2d.model.TextOptions;
import com.dalvitec.tseven.R;
import com.dalvitec.tseven.dialog.DetailShowPopWindow;
import com.dalvitec.tseven.model.MapDao;
import com.dalvitec.tseven.model.VoicePlayDao;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;
import com.dalvitec.tseven.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音导览景点地图
 */
public class MapActivity extends MapBaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter,
        AMap.OnMarkerClickListener, LaggingConnectionServiceListener, MapLocationListener {
    private MapView mapView;
    private AMap aMap;
    private MarkerOptions markerOption;
    private Marker marker;
    /**
     * Spot markers in the same order as voicePlayArrayList, so mMarker.get(i) belongs to
     * voicePlayArrayList.get(i); initMapData relies on this.
     */
    List<Marker> mMarker = new ArrayList<>();
    List<Text> mTextMarks = new ArrayList<>();
    /**
     * The most recently opened popup; onPause stops its voice playback.
     */
    DetailShowPopWindow detailShowPopWindow;
    RemoteService myremoteService;
    ArrayList<VoicePlayDao> voicePlayArrayList;
    /**
     * Index into voicePlayArrayList of the spot to centre on and open first; stays 0 when the
     * bundle lacks "voice_which".
     */
    int whichSelect = 0;
    public static final String LOCATION_MARKER_FLAG = "mylocation";

    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);  //线条颜色
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);      //填充颜色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "MapActivity", this, this);
        setContentView(R.layout.locationsource_activity);
        // Must run before initMapData, which reads voicePlayArrayList and whichSelect.
        initBundle();
        titleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // Needs mapView, so it comes after findViewById, and it must come before initMapData,
        // which adds markers through aMap.
        init();
        // Both lists are emptied so that marker indices start at 0 and line up with list
        // positions.
        mMarker.clear();
        mTextMarks.clear();
        initMapData();
    }

    private void initBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                voicePlayArrayList = (ArrayList<VoicePlayDao>) bundle.getSerializable("voice_list");
                whichSelect = bundle.getInt("voice_which");
            }
        }
    }

    private void initMapData() {
        // Markers are added in list order with period i + 1, so the third spot (i = 2) gets period
        // 3.
        for (int i = 0; i < voicePlayArrayList.size(); i++) {
            VoicePlayDao voicePlayDao = voicePlayArrayList.get(i);
            LatLng classifyLatLng = new LatLng(voicePlayDao.getLatitude(), voicePlayDao.getLongitude());
            addMarkersToMap(classifyLatLng, voicePlayDao.getScenic_name(), voicePlayDao.getDescription(), i + 1);
            addTextMarkerToMap(classifyLatLng, voicePlayDao.getScenic_name());
        }
        // whichSelect indexes the spot list and the marker list alike, which works only because
        // both were filled in the same order above.
        final VoicePlayDao voicePlayDao = voicePlayArrayList.get(whichSelect);
        final Marker selectedMarker = mMarker.get(whichSelect);

        LatLng latLng = new LatLng(voicePlayDao.getLatitude(), voicePlayDao.getLongitude());
        // Zoom level 20 centres tightly on the selected spot.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20f));

        titleBar.setTitleTxt(voicePlayDao.getScenic_name());
        try {
            // 延迟弹出选中景点的详情
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the activity was closed during the one-second delay, the popup is not
                    // shown.
                    if (isFinishing()) {
                        return;
                    }
                    MapDao mapDao = new MapDao();
                    mapDao.setName(voicePlayDao.getScenic_name());
                    mapDao.setContent(voicePlayDao.getDescription());
                    mapDao.setIconUrl(voicePlayDao.getImg_path());
                    mapDao.setStoreId(voicePlayDao.getH5_html());
                    mapDao.setVedioUrl(voicePlayDao.getVoice_path());
                    // The start position is set only if a location fix has already placed
                    // mLocMarker; otherwise the popup gets only the end position.
                    if (mLocMarker != null)
                        mapDao.setStartLat(mLocMarker.getPosition());
                    mapDao.setEndLat(selectedMarker.getPosition());
                    detailShowPopWindow = new DetailShowPopWindow(MapActivity.this, mapDao);
                    detailShowPopWindow.showPopupWindow(mapView);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The guard makes sure the map is fetched and configured only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The activity itself serves as the location source, so location updates reach this
        // activity's location-marker and camera callbacks.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Leaving the screen stops any voice the last popup is playing.
        if (detailShowPopWindow != null) {
            detailShowPopWindow.outStopVoice();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 清理全部的标签
     */
    private void cleanMapMarker() {
        // Each marker and label is removed from the map first, then the list is cleared, so no
        // stale handles remain.
        if (mMarker != null && !mMarker.isEmpty()) {
            for (Marker marker : mMarker) {
                marker.remove();
            }
            mMarker.clear();
        }
        if (mTextMarks != null && !mTextMarks.isEmpty()) {
            for (Text text : mTextMarks) {
                text.remove();
            }
            mTextMarks.clear();
        }
    }

    /**
     * 设置用户位置扎标
     *
     * @param latlng
     */
    private void addMySelfMarker(LatLng latlng) {
        // Only the first fix creates the marker; later calls while mLocMarker exists do nothing,
        // so the marker keeps its first position.
        if (mLocMarker == null) {
            Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.navi_map_gps_locked);
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
            MarkerOptions options = new MarkerOptions();
            options.icon(des);
            // Anchoring at the icon centre puts the middle of the GPS icon on the coordinate.
            options.anchor(0.5f, 0.5f);
            options.position(latlng);
            mLocMarker = aMap.addMarker(options);
            Log.d("baseMap", "add locmarker");
        }
    }

    /**
     * 添加景点标记，period 为景点在列表中的序号（从1开始）
     */
    private void addMarkersToMap(LatLng latlng, String title, String content, int period) {

        // The period set here is what onMarkerClick uses to find the list entry.
        markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                // marker支持多种样式，可以自定义图标，也可以使用默认的。
                .position(latlng).title(title).period(period)
                .draggable(true);

        // Each new marker is appended to mMarker; the field marker only holds the most recent one.
        marker = aMap.addMarker(markerOption);
        mMarker.add(marker);
    }

    private void addTextMarkerToMap(LatLng latlng, String title) {
        // The name label sits at the same coordinate as its marker and is kept in mTextMarks so it
        // can be removed later.
        TextOptions textOptions = new TextOptions().position(latlng)
                .text(title)
                .fontColor(ContextCompat.getColor(this, R.color.dark_blue))
                .backgroundColor(ContextCompat.getColor(this, R.color.transparent))
                .fontSize(30)
                .rotate(0)
                .align(3, 6)
                .zIndex(1f).typeface(Typeface.DEFAULT_BOLD);
        Text text = aMap.addText(textOptions);
        mTextMarks.add(text);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // A fresh view is inflated for every info window, and its button reads the tapped marker's
        // position.
        View view = getLayoutInflater().inflate(R.layout.poikeywordsearch_uri,
                null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(marker.getTitle());
        TextView snippet = (TextView) view.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());
        ImageButton button = (ImageButton) view
                .findViewById(R.id.start_amap_app);
        Log.d("poi", "latitude::" + marker.getPosition().latitude + "    longitude::" + marker.getPosition().longitude);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The start is mLocMarker, so without a location fix the user is asked to turn
                // location on; the start and end coordinates go to RouteActivity under these keys.
                if (mLocMarker == null) {
                    toast("请开启定位功能", Toast.LENGTH_SHORT);
                    return;
                }
                bundle.putDouble("mStartLatitude", mLocMarker.getPosition().latitude);
                bundle.putDouble("mStartlongitude", mLocMarker.getPosition().longitude);
                bundle.putDouble("mEndLatitude", marker.getPosition().latitude);
                bundle.putDouble("mEndlongitude", marker.getPosition().longitude);
                // RouteActivity receives the start and end coordinates under these four keys.
                IntentToActivity(MapActivity.this, RouteActivity.class, bundle);
            }
        });
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null is fine because getInfoWindow already supplies the whole window.
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("map", "marker.getPeriod():" + marker.getPeriod());
        // Taps on the own-location marker, or taps when there is no spot list, open no popup.
        if (!marker.equals(mLocMarker) && !Utils.isListNoData(voicePlayArrayList)) {
            // Only markers from addMarkersToMap carry a period equal to list index + 1; period 1
            // reads index 0. The own-location marker carries none.
            VoicePlayDao voicePlayDao = voicePlayArrayList.get(marker.getPeriod() - 1);
            // The title bar follows the tapped spot.
            titleBar.setTitleTxt(voicePlayDao.getScenic_name());
            MapDao mapDao = new MapDao();
            mapDao.setName(voicePlayDao.getScenic_name());
            mapDao.setContent(voicePlayDao.getDescription());
            mapDao.setIconUrl(voicePlayDao.getImg_path());
            mapDao.setStoreId(voicePlayDao.getH5_html());
            mapDao.setVedioUrl(voicePlayDao.getVoice_path());
            try {
                if (mLocMarker != null)
                    mapDao.setStartLat(mLocMarker.getPosition());
                mapDao.setEndLat(marker.getPosition());
                detailShowPopWindow = new DetailShowPopWindow(this, mapDao);
                detailShowPopWindow.showPopupWindow(mapView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false lets the map go on with its default marker-click handling, such as
        // showing the info window from getInfoWindow.
        return false;
    }

    @Override
    public void onServiceConnected(RemoteService mRemoteService) {
        myremoteService = mRemoteService;
    }

    @Override
    public void addLocationMarker(LatLng location) {
        // Null locations are ignored, so no marker is created without a real position.
        if (location != null) {
            addMySelfMarker(location);
        }
    }

    @Override
    public void moveLocationCamera(LatLng location) {
        if (location != null) {
            // Uses the mapEnlarge zoom level from the base class instead of the fixed 20 used for
            // the selected spot.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, mapEnlarge));
        }
    }
}
