/*
 * Shows a 2D map of points around a center, loaded by two chained requests once the remote service
 * connects. onServiceConnected calls getCenter, whose handler parses the center, moves the camera
 * there and only then calls getClassify; that handler fills classifyArrayList and adds one azure
 * marker and one text label per entry, each marker's period being its list position plus one.
 * Tapping a marker maps that period back into classifyArrayList to fill a DetailShowPopWindow,
 * while the custom info window offers a route from the own-location marker to the tapped one. The
 * map, the overlay lists and the last parsed data are fields written by the response handlers and
 * read by the click callbacks.
 */
package com.dalvitec.tseven.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.dalvitec.tseven.R;
import com.dalvitec.tseven.dialog.DetailShowPopWindow;
import com.dalvitec.tseven.dialog.MorePopWindow;
import com.dalvitec.tseven.model.CenterDao;
import com.dalvitec.tseven.model.ClassifyDao;
import com.dalvitec.tseven.model.MapDao;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;
import com.dalvitec.tseven.utils.Utils;
import com.dalvitec.tseven.view.loadview.LoadViewHelper;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own location listener, info window adapter, marker click listener and service
 * listener; setUpMap registers it with aMap for the map roles, and it passes itself twice to
 * super.onCreate.
 */
public class NearByActivity extends MapBaseActivity implements MapLocationListener, View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, LaggingConnectionServiceListener {

    /**
     * onMarkerClick answers a marker with this period by showing a fixed detail card instead of
     * looking the marker up in classifyArrayList.
     */
    private static final int CENTERLOCATION = 107;//特殊标记点的period
    public static final String LOCATION_MARKER_FLAG = "mylocation";
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    private AMap aMap;
    private MapView mapView;
    private Marker marker;//最近添加的marker对象
    private MarkerOptions markerOption;
    RemoteService myremoteService;
    CenterDao centerDao;//请求网络数据返回中心点
    ArrayList<ClassifyDao> classifyArrayList;//请求网络数据返回标记点的集合
    LatLng latLngCenter;//请求网络数据返回

    /**
     * Markers and labels added by the classify handler are kept here so cleanMapMarker can take
     * them off the map; the own-location marker is never added to these lists.
     */
    List<Marker> mMarker = new ArrayList<Marker>();//标记点的集合
    List<Text> mTextMarks = new ArrayList<Text>();//标记文本的集合
    /**
     * On code 200 this reads datas.center into centerDao, moves the camera and chains getClassify;
     * on 400 it shows the decoded server error with a retry; parse and network failures also offer
     * a retry that calls getCenter again. Any other code, including a missing one for which optInt
     * yields 0, does nothing.
     */
    private BaseJsonHttpResponseHandler<Gson> getCenterJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(rawJsonResponse);
                int successCode = jsonObject.optInt("code");
                if (successCode == 200) {

                    // datas is read as a string and parsed again with Gson, so a missing datas key
                    // throws JSONException and ends in the outer catch with its retry view.
                    String dataStr = jsonObject.getString("datas");
                    Gson gson = new Gson();
                    JsonObject datas = gson.fromJson(dataStr, JsonObject.class);
                    JsonObject centerObject = datas.getAsJsonObject("center");
                    try {
                        // A malformed center throws JsonSyntaxException and is answered here with
                        // a retry view and a toast; a missing center makes getAsJsonObject return
                        // null, Gson then returns null, and the block below is skipped, so
                        // getClassify is never called.
                        centerDao = gson.fromJson(centerObject, CenterDao.class);
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                        if (helper.IsUse()) {
                            helper.showEmpty("数据解析出错", "重试",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getCenter();
                                        }
                                    });
                        }
                        toast("数据获取有问题", Toast.LENGTH_SHORT);
                        return;
                    }

                    if (centerDao != null) {
                        helper.restore();
                        // latLngCenter is set before getClassify runs, so the classify handler
                        // normally finds it non-null and reuses it.
                        latLngCenter = new LatLng(centerDao.getLatitude(), centerDao.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, mapEnlargeNear));
                        getClassify();

                    }

                } else if (successCode == 400) {
                    JSONObject datasObject = jsonObject.getJSONObject("datas");
                    String state = datasObject.optString("error");
                    // The error text arrives URL-encoded; if decoding throws, the undecoded text
                    // is what gets shown.
                    try {
                        state = URLDecoder.decode(state, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (helper.IsUse()) {
                        helper.showEmpty(state, "重试",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        helper.showLoading("数据加载中...");
                                        getCenter();
                                    }
                                });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (helper.IsUse()) {
                    helper.showEmpty("数据解析出错", "重试",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helper.showLoading("数据加载中...");
                                    getCenter();
                                }
                            });
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Gson errorResponse) {
            if (helper.IsUse()) {
                helper.showEmpty("加载失败", "重试",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helper.showLoading("数据加载中...");
                                getCenter();
                            }
                        });
            }
        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return null;
        }
    };
    /**
     * Closes the progress dialog opened by getClassify on success and failure alike; on code 200
     * it replaces classifyArrayList and draws one marker and label per entry, on 400 it toasts the
     * decoded error, and JSON errors are only logged.
     */
    private BaseJsonHttpResponseHandler<Gson> getClassifyJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(rawJsonResponse);
                int successCode = jsonObject.optInt("code");
                if (successCode == 200) {

                    String dataStr = jsonObject.getString("datas");
                    Gson gson = new Gson();
                    JsonObject datas = gson.fromJson(dataStr, JsonObject.class);
                    JsonArray listArray = datas.getAsJsonArray("list");
                    // The TypeToken keeps the generic type so Gson builds ClassifyDao objects
                    // rather than maps; the cast to ArrayList holds because Gson creates an
                    // ArrayList for that declared type.
                    classifyArrayList = (ArrayList<ClassifyDao>) gson.fromJson(
                            listArray,
                            new TypeToken<ArrayList<ClassifyDao>>() {
                            }
                                    .getType());
                    // When Utils.isListNoData reports no data, nothing is drawn and the camera
                    // stays where the center handler put it.
                    if (!Utils.isListNoData(classifyArrayList)) {
                        if (latLngCenter != null) {
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, mapEnlargeNear));
                        } else {
                            // Falls back to centerDao's coordinates when latLngCenter was not set.
                            latLngCenter = new LatLng(centerDao.getLatitude(), centerDao.getLongitude());
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, mapEnlargeNear));
                        }


                        // Example: the third entry (i = 2) gets period 3, and onMarkerClick later
                        // reads classifyArrayList.get(3 - 1), so the markers on the map and the
                        // list in the field must come from the same response.
                        for (int i = 0; i < classifyArrayList.size(); i++) {
                            ClassifyDao classifyDao = classifyArrayList.get(i);
                            LatLng latLng = new LatLng(classifyDao.getLatitude(), classifyDao.getLongitude());
                            addMarkersToMap(latLng, classifyDao.getTitle(), classifyDao.getTitle(), i + 1);

                            // The label is placed at the marker's position, so each title is
                            // visible without tapping.
                            addTextMarkerToMap(latLng, classifyDao.getTitle());
                        }

                    }

                } else if (successCode == 400) {
                    JSONObject datasObject = jsonObject.getJSONObject("datas");
                    String state = datasObject.optString("error");
                    try {
                        state = URLDecoder.decode(state, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    toast(state, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Gson errorResponse) {
            dismissProgressDialog();

        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return null;
        }
    };
    private String urltype;//请求类型
    private double urllat;//请求纬度
    private double urllon;//请求经度


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "NearByActivity", this, this);
        setContentView(R.layout.locationnearby_activity);
        initBundle();
        titleBar.setTitleTxt("游玩攻略");
        titleBar.setRightBtn("更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A urltype starting with "2" opens the menu in mode 2, anything else, including
                // null, in mode 1; for example "21" gives 2 and "13" gives 1.
                new MorePopWindow(NearByActivity.this).showPopupWindow(v, urltype != null && urltype.startsWith("2") ? 2 : 1);
            }
        });
        mapView = (MapView) findViewById(R.id.map_nearby);
        // The MapView gets onCreate with the saved state before init asks it for its map.
        mapView.onCreate(savedInstanceState);
        init();
        // The request handlers switch helper between loading, empty-with-retry and restored states
        // over mapView.
        helper = new LoadViewHelper(mapView);
        mMarker.clear();
        mTextMarks.clear();
    }

    /**
     * Without extras urltype stays null and both coordinates keep 0.0; Bundle.getDouble also
     * returns 0.0 for an absent key, and these values go straight into the getClassify URL.
     */
    private void initBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                urltype = bundle.getString("urlstyle");
                urllat = bundle.getDouble("urllat");
                urllon = bundle.getDouble("urllon");
            }
        }
    }


    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check keeps the listeners and adapter from being registered a second time if
        // init runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();


        }

    }

    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);


    }


    /**
     * Each lifecycle callback here is forwarded to mapView, which the AMap MapView needs to manage
     * its own state and rendering.
     */
    @Override
    protected void onResume() {
        super.onResume();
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

    @Override
    public void onClick(View v) {
    }


    /**
     * 清除自定义的Marker
     */
    private void cleanMapMarker() {
        // Each overlay is removed from the map before its list is emptied, so the lists never keep
        // overlays that are already gone.
        if (mMarker != null && !mMarker.isEmpty()) {
            for (Marker mMarkers : mMarker) {
                mMarkers.remove();
            }
            mMarker.clear();
        }
        if (mTextMarks != null && !mTextMarks.isEmpty()) {
            for (Text mTextMark : mTextMarks) {
                mTextMark.remove();
            }
            mTextMarks.clear();
        }

    }

    /**
     * 在地图上添加自己位置的标记
     *
     * @param latlng
     */
    private void addMySelfMarker(LatLng latlng) {
        // Only the first location creates the marker; later calls leave it where it is. The
        // 0.5/0.5 anchor centers the icon on the position rather than using the default
        // bottom-center anchor.
        if (mLocMarker == null) {
            BitmapDescriptor des;
            Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.navi_map_gps_locked);
            des = BitmapDescriptorFactory.fromBitmap(bMap);
            MarkerOptions options = new MarkerOptions();
            options.icon(des);
            options.anchor(0.5f, 0.5f);
            options.position(latlng);
            mLocMarker = aMap.addMarker(options);
        }
    }

    /**
     * 在地图上添加标记点
     *
     * @param latLng
     * @param content
     */
    private void addMarkersToMap(LatLng latLng, String title, String content, int period) {
        // The period carries the list position used by onMarkerClick, and the latest marker stays in marker and markerOption.
        markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .position(latLng).title(title).period(period).draggable(true);
        marker = aMap.addMarker(markerOption);
        mMarker.add(marker);
    }

    private void addTextMarkerToMap(LatLng latLng, String title) {
        TextOptions textOptions = new TextOptions().position(latLng)//设置标注的地理位置
                .text(title)//设置要显示的文字内容
                .fontColor(ContextCompat.getColor(this, R.color.dark_blue))//设置文字颜色
                .backgroundColor(ContextCompat.getColor(this, R.color.transparent))//设置背景颜色
                .fontSize(30)//设置字体大小
                .rotate(0)//设置旋转角度
                .align(3, 6)//设置对齐方式，水平和垂直
                .zIndex(1f)//设置Z轴覆盖物位置
                .typeface(Typeface.DEFAULT_BOLD);//设置字体
        // Labels go into mTextMarks so they follow the same removal path as the markers.
        Text text = aMap.addText(textOptions);
        mTextMarks.add(text);
    }


    @Override
    public View getInfoWindow(final Marker marker) {
        // Returning a whole view here replaces the complete info window, which is why
        // getInfoContents just returns null. A new view is inflated on each call, and markers from
        // addMarkersToMap set only a title, so the snippet view gets null text.
        View view = getLayoutInflater().inflate(
                R.layout.poikeywordsearch_uri, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(marker.getTitle());

        TextView snippet = (TextView) view.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());
        ImageButton button = (ImageButton) view
                .findViewById(R.id.start_amap_app);
        Log.d("poi", "latitude::" + marker.getPosition().latitude + "    longitude::" + marker.getPosition().longitude);
        // 跳转到路线页面，传入起点和终点
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Route goes from the own-location marker to the tapped marker. Without a location
                // fix the user is asked to turn location on.
                if (mLocMarker == null) {
                    toast("请开启定位功能", Toast.LENGTH_SHORT);
                    return;
                }
                // RouteActivity receives start and end under these exact key names, with a
                // lowercase l in both longitude keys.
                Bundle bundle = new Bundle();
                bundle.putDouble("mStartLatitude", mLocMarker.getPosition().latitude);
                bundle.putDouble("mStartlongitude", mLocMarker.getPosition().longitude);
                bundle.putDouble("mEndLatitude", marker.getPosition().latitude);
                bundle.putDouble("mEndlongitude", marker.getPosition().longitude);
                IntentToActivity(NearByActivity.this, RouteActivity.class, bundle);
            }
        });

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("mapNear", "marker.getPeriod():" + marker.getPeriod());

        // Periods other than CENTERLOCATION are treated as list positions, except on the
        // own-location marker. They are only valid while classifyArrayList still holds the list
        // that created the markers.
        if (marker.getPeriod() == CENTERLOCATION) {
            // The detail card for the CENTERLOCATION marker is built from literal text and an
            // image URL, not from server data.
            MapDao mapDao = new MapDao();
            mapDao.setName("三坊七巷");
            mapDao.setContent("三坊七巷是国家5A级旅游景区，是福州老城区经历了建国后的拆迁建设后仅存下来的一部分。是福州的历史之源、文化之根，自晋、唐形成起，便是贵族和士大夫的聚居地，清至民国走向辉煌。区域内现存古民居约270座，有159处被列入保护建筑。以沈葆桢故居、林觉民故居、严复故居等9处典型建筑为代表的三坊七巷古建筑群，被国务院公布为全国重点文物保护单位。");
            mapDao.setIconUrl("http://img4.imgtn.bdimg.com/it/u=354903961,1308475485&fm=23&gp=0.jpg");
            // Without a location fix the start point is simply left unset on the MapDao.
            if (mLocMarker != null)
                mapDao.setStartLat(mLocMarker.getPosition());
            mapDao.setEndLat(marker.getPosition());
            DetailShowPopWindow detailShowPopWindow = new DetailShowPopWindow(this, mapDao);
            detailShowPopWindow.showPopupWindow(mapView);
            // Like the fall-through return below, false leaves the click to the map's default
            // marker handling.
            return false;
        } else if (!marker.equals(mLocMarker) && !Utils.isListNoData(classifyArrayList)) {
            // 标记点的period从1开始，对应集合下标加1
            ClassifyDao classifyDao = classifyArrayList.get(marker.getPeriod() - 1);
            MapDao mapDao = new MapDao();
            mapDao.setName(classifyDao.getTitle());
            mapDao.setContent(classifyDao.getDescription());
            mapDao.setIconUrl(classifyDao.getImage());
            if (mLocMarker != null)
                mapDao.setStartLat(mLocMarker.getPosition());
            mapDao.setEndLat(marker.getPosition());
            DetailShowPopWindow detailShowPopWindow = new DetailShowPopWindow(this, mapDao);
            detailShowPopWindow.showPopupWindow(mapView);
        }
        return false;
    }


    //获取中心点
    private void getCenter() {
        try {
            // The response handler continues the chain; an exception while starting the request is
            // only logged, and no retry view is offered for it.
            myremoteService.get("/wap.php?s=/Coordinate/index.html", null, getCenterJsonHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getClassify() {
        try {
            //获取分类标记点
            showProgressDialog("数据加载中...");
            // Doubles are appended in Double.toString form, so urltype "21" with 26.08 and 119.29
            // gives /wap.php?s=/Coordinate/getpoint/type/21/latitude/26.08/longitude/119.29.html,
            // and a null urltype becomes the text null.
            myremoteService.get("/wap.php?s=/Coordinate/getpoint/type/" + urltype + "/latitude/" + urllat + "/longitude/" + urllon
                    + ".html", null, getClassifyJsonHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(RemoteService mRemoteService) {
        // Requests need the remote service, so loading starts here and not in onCreate.
        myremoteService = mRemoteService;
        //初始化逻辑
        helper.showLoading("数据加载中...");
        getCenter();
    }

    @Override
    public void addLocationMarker(LatLng location) {
        // Null locations are ignored; a non-null one only creates the own-location marker the
        // first time.
        if (location != null) {
            addMySelfMarker(location);
        }
    }

    @Override
    public void moveLocationCamera(LatLng location) {
        // Uses the same mapEnlargeNear zoom as the camera moves made after the data loads.
        if (location != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, mapEnlargeNear));
        }
    }
}
